// Stands in for a RAID controller reached through its management agent:
// no controller can be had here. It makes up no answers: it serves what its
// caller gives it, and keeps each change that it receives for its caller.

import jalterix.Agent;
import jalterix.AgentException;

import java.util.ArrayList;
import java.util.Hashtable;

public class StandInController implements Agent {

  // the channel blocks (byte[]), in order
  public ArrayList channels = new ArrayList();
  // physical channel number to the mode query's answer (Integer)
  public Hashtable changeable = new Hashtable();
  // logical channel number to its row {ID, WWNN, WWPN}
  public Hashtable wwns = new Hashtable();
  // each change received, as a line of text
  public ArrayList changes = new ArrayList();

  public int misInfor(int item, int channel, int deviceID)throws AgentException{
    Integer rc = (Integer)changeable.get( new Integer(channel) );
    if( item != 0 || rc == null )
      throw new AgentException("no answer to query " + item + " of channel " + channel);
    return rc.intValue();
  }

  public byte[][] getEIData(int type, int deviceID)throws AgentException{
    if( type != 10 )
      return new byte[0][];
    return (byte[][])channels.toArray( new byte[0][] );
  }

  public String[][] getHostIdentifier(int channel, int type, int deviceID){
    String[] row = (String[])wwns.get( new Integer(channel) );
    return row == null ? null : new String[][]{ row };
  }

  public void setChannelParameter(int channel, int index, int mask, int value, int deviceID){
    changes.add( "setChannelParameter(" + channel + "," + index + "," + mask + "," + value + ")" );
  }

  public void setChannelIscsiGroup(int channel, int index, int mask, int value, int deviceID){
    changes.add( "setChannelIscsiGroup(" + channel + "," + index + "," + mask + "," + value + ")" );
  }

  public void setChannelScsiIdMap(int channel, byte[] idMap, int deviceID){
    StringBuffer hex = new StringBuffer();
    for( int i = 0; i < idMap.length; i ++ )
      hex.append( Integer.toHexString( ( (int)idMap[i]&0x0ff ) | 0x100 ).substring(1) );
    changes.add( "setChannelScsiIdMap(" + channel + "," + hex.toString().toUpperCase() + ")" );
  }
}
