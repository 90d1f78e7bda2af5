/*
 * Keeps one controller's agent, device ID, model name and feature flags, and passes channel
 * changes to that agent, naming each channel by its logical number along with this device's ID.
 * The DataManager made in the constructor reads its blocks through getAgent and deviceID on each
 * request.
 */
package jalterix;

import jalterix.data.Channel;
import jalterix.data.DataManager;

// one RAID controller, reached through its agent
public class Device {

  public int deviceID;
  public boolean support348FW;
  public DataManager dataManager;
  private Agent agent;
  private String modelName;
  private boolean supportIPV6;

  public Device(Agent agent, int deviceID, String modelName, boolean support348FW, boolean supportIPV6){
    this.agent = agent;
    this.deviceID = deviceID;
    this.modelName = modelName;
    this.support348FW = support348FW;
    this.supportIPV6 = supportIPV6;
    dataManager = new DataManager(this);
  }

  public Agent getAgent(){
    return agent;
  }

  public String getModelName(){
    return modelName;
  }

  public boolean supportIPV6(){
    return supportIPV6;
  }

  public String[][] getHostIdentifier(int logicalChannel, int type)throws AgentException{
    return agent.getHostIdentifier(logicalChannel, type, deviceID);
  }

  public void setChannelParameter(Channel chl, int index, int mask, int value)throws AgentException{
    agent.setChannelParameter(chl.getLogicalChannelNumber(), index, mask, value, deviceID);
  }

  public void setChannelIscsiGroup(Channel chl, int index, int mask, int value)throws AgentException{
    agent.setChannelIscsiGroup(chl.getLogicalChannelNumber(), index, mask, value, deviceID);
  }

  public void setChannelScsiIdInMap(Channel chl, byte[] idMap)throws AgentException{
    agent.setChannelScsiIdMap(chl.getLogicalChannelNumber(), idMap, deviceID);
  }

  // the inverse of Channel.getHostIdList: primary IDs in bytes 0-1, secondary in 2-3, bit 0 first
  public void setChannelScsiIds(Channel chl, int[] pids, int[] sids)throws AgentException{
    // Sixteen ID bits per side: with base 0, primary {0, 9} and secondary {15} set bit 0 of byte
    // 0, bit 1 of byte 1 and bit 7 of byte 3, which gives the map 01 02 00 80.
    byte[] idMap = new byte[4];
    int[][] ids = { pids, sids };
    int base = 0;

    // Fibre IDs are stored relative to the channel's ID base; any other kind uses the ID itself as
    // the bit number.
    if( ( chl.getChannelType()&0x3f ) == Channel.FIBER ){
      base = chl.getFiberHostIDBase();
    }

    for( int side = 0; side < 2; side ++ ){
      for( int i = 0; i < ids[side].length; i ++ ){
        // Each ID is expected to lie from base to base+15, so that it lands within its side's two
        // bytes.
        int bit = ids[side][i] - base;
        idMap[side*2 + bit/8] |= 1 << ( bit%8 );
      }
    }
    setChannelScsiIdInMap(chl, idMap);
  }
}
