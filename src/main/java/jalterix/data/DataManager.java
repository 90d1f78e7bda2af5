package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;

import java.util.ArrayList;

import tool.Tool;

// builds a device's data objects from the blocks that its agent sends
public class DataManager {

  private Device device;

  public DataManager(Device device){
    this.device = device;
  }

  // read anew on each call, so that a change shows at once
  public ArrayList getEIObjects(int type){
    ArrayList rc = new ArrayList();

    try{
      // A failing agent is logged and gives an empty list, the same as a controller with no
      // blocks.
      byte[][] blocks = device.getAgent().getEIData(type, device.deviceID);
      for( int i = 0; i < blocks.length; i ++ ){
        // Only type 10 becomes objects; other types give an empty list even when blocks come.
        if( type == 10 )
          rc.add( new Channel(blocks[i], device) );
      }
    }catch(AgentException ex){
      Tool.printDebugMsg(ex);
    }

    return rc;
  }
}
