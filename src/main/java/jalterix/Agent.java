package jalterix;

// the connection to a RAID controller through its management agent
public interface Agent {

  // item 0: can this physical channel's mode change, 1 yes, 0 no
  public int misInfor(int item, int channel, int deviceID)throws AgentException;

  // the raw blocks of one data type, 10 the channels
  public byte[][] getEIData(int type, int deviceID)throws AgentException;

  // rows of {ID, WWNN, WWPN} for a logical channel
  public String[][] getHostIdentifier(int channel, int type, int deviceID)throws AgentException;

  /**
   * channel is the logical channel number, which Device always passes.
   */
  public void setChannelParameter(int channel, int index, int mask, int value, int deviceID)throws AgentException;

  public void setChannelIscsiGroup(int channel, int index, int mask, int value, int deviceID)throws AgentException;

  /**
   * idMap is the four bytes that Device.setChannelScsiIds builds: primary IDs in bytes 0-1,
   * secondary in 2-3.
   */
  public void setChannelScsiIdMap(int channel, byte[] idMap, int deviceID)throws AgentException;
}
