/*
 * Wraps one channel record held in a byte buffer, registered as record type 10 with the
 * "channel.def" layout, and reads its fields through named lookups such as getIntValue. The
 * constructor first asks the device's agent whether the channel mode may change; if that query
 * throws, a model-name rule decides instead, and canChangeMode later picks its path from which of
 * the two happened. Mode flags are decoded with mask 0x201 (bit 0 host or drive, bit 0x200 RCC),
 * while the low 6 bits of the channel type give the bus and bit 0x40 marks a fixed RCC channel.
 * Several methods scan the sibling channels from device.dataManager.getEIObjects(10), and the
 * setters hand this channel to Device methods.
 */
package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;

import tool.Tool;

public class Channel extends EIObject {
  
  /**
   * Bus codes compared with getChannelType(), mostly after masking with 0x3f; being public static
   * and not final, any assignment elsewhere changes every comparison in this class.
   */
  public static int SCSI = 0x00;
  public static int PCI = 0x01;
  public static int FIBER = 0x02;
  public static int PATA = 0x03; 
  public static int SATA = 0x04;
  public static int SAS = 0x05;    
  public static int Network = 0x11;   
  public static int iSCSI = 0x20;   
//    not defined by EI    
  public static int DRIVE = 0x00;
  /**
   * Matched against the mode flags masked with 0x201: DRIVE is 0 and HOST is bit 0, and the RCC
   * variants add bit 0x200, giving RCC = 0x201 and DrvRCC = 0x200.
   */
  public static int HOST = 0x01;
  public static int RCC = 0x0200 | HOST;
  public static int DrvRCC = 0x0200 | DRIVE;   
  public static final int MAX = 0;
  public static final int MIN = 1;
  public static final int DEFAULT = 2;
  public static final int CURRENT = 3;
  /**
   * canChangeChlMode holds the agent's answer or the model-name fallback; queryChangeModeSuccess
   * is false only when the agent query threw, and canChangeMode trusts canChangeChlMode only while
   * it is true.
   */
  public boolean canChangeChlMode = false;
  public boolean queryChangeModeSuccess = true;

  /**
   * Bit of AlternateChannelInformation tested by getAltChannelActive; bit 0x80 of the same field
   * is tested for the inactive state and the low 5 bits hold the alternate logical channel.
   */
  public static int activeAlternative = 0x40;
  /**
   * Built only when device.support348FW is true; getChipInformation checks the same flag before
   * using it, so the two must agree after construction.
   */
  private channelInterfaceChipAttributeList attributeList;
  
  public static final boolean CHANGE_CHANNEL_MODE = true;

  /**
   * super must run first because the mode query below reads the physical channel number from the
   * parsed buffer. Any exception, not only AgentException, switches to the model-name rule. If the
   * agent returns a value other than 0 or 1, the flag stays false while the query still counts as
   * successful.
   */
  public Channel(byte[] source, Device device) {
      

    super(source, 10, "channel.def", device);
    
    try{
      initChannelModeChangable();
    }catch(Exception ex){
      queryChangeModeSuccess = false;
      Tool.printDebugMsg(ex);
      //use another way to init changing channel mode func
      canChangeChlMode = initChangeChlModeFunc();
    }
    
    if( device.support348FW ){
      attributeList = new channelInterfaceChipAttributeList( getChipAttribute(), device );
    }
  }

  /**
   * Model-name fallback: the first prefix pair allows physical channels 0 to 5, the second allows
   * only 4 and 5; for example, physical channel 3 on a model matching the second pair gives false.
   * Any other model gives false.
   */
  public boolean initChangeChlModeFunc(){

    boolean ret = false;
    
    if(
        (device.getModelName().startsWith("FF-R4030-6")||device.getModelName().startsWith("FF-S4030-6"))&&
            (getPhysicalChannelNumber()==0||getPhysicalChannelNumber()==1||getPhysicalChannelNumber()==2||
             getPhysicalChannelNumber()==3||getPhysicalChannelNumber()==4||getPhysicalChannelNumber()==5)
      ){
      ret = true;
    }
    
    if( 
        (device.getModelName().startsWith("F16F-R4031-6")||device.getModelName().startsWith("F16F-S4031-6"))&&
            (getPhysicalChannelNumber()==4||getPhysicalChannelNumber()==5)
      ){
      ret = true;
    }
    
    return ret;
    
  }
  
  /**
   * Asks the agent with selector 0, the physical channel number and the device ID. Result 0 clears
   * the flag, 1 sets it, and other values leave it as it was. An AgentException reaches the
   * constructor, which then uses the fallback.
   */
  private void initChannelModeChangable()throws AgentException{
    
    // query whether the channel mode can be changed
    int type = device.getAgent().misInfor(0,getPhysicalChannelNumber(), device.deviceID);
    
    switch(type){
      
      case 0 :{
        canChangeChlMode = false;
        break;
      }
      case 1 :{
        canChangeChlMode = true;
        break;
      } 
    }
  }

  public int getLogicalChannelNumber(){
    return getIntValue("logicalchannelnumber");
  }
  
  public int getPhysicalChannelNumber(){
    return getIntValue("physicalchannelnumber");
  }

  public int getChannelType(){
    return getIntValue("channeltype");
  }
 
  public int getChipAttributeStringsListOffset(){
     return getIntValue("ChannelInterfaceChipAttributeStringsListOffset");
  }
 
  /**
   * The offset field counts 4-byte words, so it is multiplied by 4 to get a byte position. The
   * 2-byte value two bytes later is a length that excludes the 4-byte header, hence ASLL+4. For
   * example, offset 10 gives byte 40, and a length of 20 read at bytes 42 to 43 returns 24 bytes
   * starting at 40.
   */
  public byte[] getChipAttribute(){
    int ASLO = getChipAttributeStringsListOffset()*4;
    int ASLL = Tool.getInt(Tool.getByte(source, ASLO+2, 2),0,2);
    
    return Tool.getByte( source, ASLO, ASLL+4 );
  }
  
  /**
   * Returns null when the feature is unsupported. The first pass counts the comma-separated pieces
   * in column type of every string array to size the result, and the second copies them in order.
   * For example, entries holding "a,b" and "c" in that column give {"a","b","c"}; an empty string
   * still yields one empty piece. type must be a valid index for every array.
   */
  public String[] getChipInformation(int type){
    if(!device.support348FW)return null;
    
    String [] rc = null;
    
    int cnt = 0;
    
    ArrayList strList = attributeList.getStringArrayList();
    
    for( int i = 0; i < strList.size(); i ++ ){
      String strArray[] = (String[])strList.get(i);
          String tmpStrArray[] = strArray[type].split(",");
      cnt += tmpStrArray.length;
    }
     
    rc = new String[cnt];
    
    int rcIdx = 0;
    for( int i = 0; i < strList.size(); i ++ ){
      String strArray[] = (String[])strList.get(i);
          String tmpStrArray[] = strArray[type].split(",");
          for( int j = 0; j < tmpStrArray.length; j ++ )
              rc[rcIdx++] = tmpStrArray[j];
    }
    
    return rc;
  }
  
  public int getChannelMode(){
    return getIntValue("channelmodeflags");
  }

  /**
   * Bit 0 of the mode flags alone: 1 means host and 0 means drive, with the RCC bit ignored.
   */
  public int getDriveHostMode(){
    return getIntValue("channelmodeflags") & 0x01;
  }
  
  /**
   * Bit 0x02 of the mode flags is the terminator setting.
   */
  public boolean getTerminatorEnable(){
    return (getIntValue("ChannelModeFlags")&0x02)>0;
  }
  
  public String getChannelModeString(){
    String mode = "";

    // Masking with 0x201 keeps only the host bit and the RCC bit, so the four cases are the
    // combinations of those two bits.
    switch( getChannelMode()&0x201 ){
      
    case 0x000:
      mode = "Drive";
      break;
      
    case 0x001:
      mode = "Host";
      break;

    case 0x200:
      mode = "Drive+RCC";
      break;
      
    case 0x201:
      mode = "RCC";
      break;      
      
    default:
      mode = "Unknow";
      break;
    }
    
    return mode;
  }
  
  public int getMaxSupportSCSIID(){
    return getIntValue("MaxSupportedSCSIID");
  }

  public int getMaxSupportLun(){
    return getIntValue("MaxSupportedSCSILUNperID");
  }

   public int getMaxXferClock(){
    return getIntValue("MaximumSync.TransferPeriod");
  }  

  public int getMinXferClock(){
    return getIntValue("MininumSync.TransferPeriod");
  }  

  public int getDefaultXferClock(){
    return getIntValue("DefaultSync.TransferPeriod");
  }  

  public int getCurrentXferClock(){
    return getIntValue("CurrentSync.TransferPeriod");
  }  

  public int getMaxXferOffset(){
    return getIntValue("MaximumSync.TransferOffset");
  }

  public int getMinXferOffset(){
    return getIntValue("MininumSync.TransferOffset");
  }

  public int getDefaultXferOffset(){
    return getIntValue("DefaultSync.TransferOffset");
  }

  public int getCurrentXferOffset(){
    return getIntValue("CurrentSync.TransferOffset");
  }
  
  public int getMaxXferWidth(){
    return getIntValue("MaximumDataTransferWidthIndex");
  }
  
  public int getMinXferWidth(){
    return getIntValue("MinimumDataTransferWidthIndex");
  }
  
  public int getDefaultXferWidth(){
    return getIntValue("DefaultDataTransferWidthIndex");
  }
  
  public int getCurrentXferWidth(){
    return getIntValue("CurrentDataTransferWidthIndex");
  }

  public int getMaxTagCount(){
    return getIntValue("MaximumTagCount");
  }
  
  public int getDefaultTagCount(){
    return getIntValue("DefaultTagCount");
  }

  public long getIDBitmap(){
    return getLongValue("ChannelSCSIIDBitmap");
  }
  
  public byte[] getIDBitmapInBytes(){
    return getByteValue("ChannelSCSIIDBitmap");
  }

  public long getIDBitmapScan(){
    return getLongValue("BitmapofSCSIIDswhicharenottobescannedbyFW");
  }
  
  /**
   * Only host channels whose low 6 type bits equal Network have a group; the index is the field
   * value shifted right by 5, so 0x40 gives 2. Every other channel gives -1.
   */
  public int getIscsiGroupIdx(){
    if(( getChannelType()& 0x3f )==Network&&isHost())
      return getIntValue("FibreHostChannelIDBase")>>5;
    return -1;
  }
  
  /**
   * Compares the whole type, so a fiber type with bit 0x40 set returns 0. The base is the field
   * shifted right by 5, times 16; for example, 0x40 gives 2 * 16 = 32.
   */
  public int getFiberHostIDBase(){
    if(getChannelType()==FIBER)
      return (getIntValue("FibreHostChannelIDBase")>>5)*16;
    return 0;
  }
  
  public boolean isNetHost(){
    
    boolean rc = false;
    int type = getChannelType()&0x3f;
    
    if( isHost() && (type == Network) )
      rc = true;
    
    return rc;
  }

  /**
   * With the 0x201 mask, a channel with the RCC bit set counts as neither host nor drive here or
   * in isDrive.
   */
  public boolean isHost(){
    boolean ret = false;
    int modeOfHostOrDrive = getChannelMode()&0x0201;
    if( modeOfHostOrDrive == HOST )
        ret = true;
    return ret;
  }
  
  public boolean isDrive(){
    boolean ret = false;
    int modeOfHostOrDrive = getChannelMode()&0x0201;
    if( modeOfHostOrDrive == DRIVE )
        ret = true;
    return ret;
  }
  
  /**
   * When type bit 0x40 is set, bit 0 of the mode alone decides: bit 0 set means RCC. Otherwise the
   * masked mode must be exactly 0x201. isDriveRCC mirrors this, with bit 0 clear or masked mode
   * 0x200.
   */
  public boolean isRCC(){
    boolean ret = false;
    int fixRcc = ((getChannelType()&0x40)>0) ? 1 : 0;
    int modeOfHostOrDrive = getChannelMode()&0x0201;
    if( fixRcc > 0 ) {
      if( ( getChannelMode()&0x01 ) == 0 )
        ret = false;
      else
        ret = true;
    } else {
      if( modeOfHostOrDrive == RCC ){
        ret = true;
      }
    }
    return ret;
  }
  
  public boolean isDriveRCC(){
    boolean ret = false;
    int fixRcc = ((getChannelType()&0x40)>0) ? 1 : 0;
    int modeOfHostOrDrive = getChannelMode()&0x0201;
    if( fixRcc > 0 ) {
      if( ( getChannelMode()&0x01 ) == 0 )
        ret = true;
      else
        ret = false;
    } else {
      if( modeOfHostOrDrive == DrvRCC ){
        ret = true;
      }
    }
    return ret;
  }

  public boolean isISCSI(){
    boolean rc = false;
    // Uses bit 0 only, so a network channel in RCC mode with bit 0 set counts here but not in
    // isNetHost, which needs the RCC bit clear.
    if( getDriveHostMode() == HOST && (getChannelType()&0x3f) == Network ){
      rc = true;
    }
    return rc;
  }
  
  public boolean isSASHost(){
    boolean rc = false;
    // Compares the unmasked type, so SAS with bit 0x40 set does not match.
    if( getDriveHostMode() == HOST && getChannelType() == SAS ){
      rc = true;
    }
    return rc;
  }
  
  public int getAltChlStatus(){
    return getIntValue("AlternateChannelInformation");
  }
  
  public boolean getAltChannelActive(){
    if((getAltChlStatus()&activeAlternative)>0)
      return true;
     return false;
  }

  public boolean getAltChannelInactive(){
    if((getAltChlStatus()&0x80)>0)
      return true;
     return false;
  }

  
  public int getAltLogicalChannelNumber(){
    return getIntValue("AlternateChannelInformation")&0x1f;
  }
  
  public int getFibreConnectionMode(){
    return getIntValue("channelmodeflags") & 0x2000;
  }

  /**
   * Reads two bitmap bytes: bytes 0 and 1 for primary, 2 and 3 otherwise, so the secondary case
   * needs at least 4 bytes. Bit i of the k-th byte read gives ID i + k*8 + base, lowest bit first.
   * For example, primary bytes 0x05 and 0x01 on fiber with base 32 give 32, 34 and 40.
   */
  public int[] getHostIdList( boolean primary ){
    ArrayList ids = new ArrayList();
    
    int base = 0;
    
    if( ( getChannelType()&0x3f ) == FIBER ){
      base = getFiberHostIDBase();
    }

    byte[] bitmap = getByteValue("ChannelSCSIIDBitmap");
    
    int stByte = 0;
    
    if( !primary ){
      stByte = 2;
    }

    for( int all = 0; all < 2; all ++, stByte++ ){
      byte one = bitmap[stByte];
      for( int i = 0;i < 8; i ++ ){
        if( (one&0x01) == 0x01 ){
          ids.add( new Integer( (i+all*8)+base ) );
        }
        // Shifting a signed byte sign-extends the high bits, but only bit 0 is tested, and the
        // original bit 7 reaches bit 0 unchanged on the eighth pass.
        one >>= 1;
      }
    }
    int rc[] = new int[ids.size()];
    
    for( int i = 0; i < ids.size(); i ++ ){
      rc[i] = ((Integer)ids.get(i)).intValue();
    }
    
    return rc;
  }

  public int getDriveId( boolean primary ){
    if( primary )
      return getIntValue("PrimaryControllerDrive-sideChannelSCSIID");
    else{
      return getIntValue("SecondaryControllerDrive-sideSCSIID");
    }
  }
  
  public int getNetChannelMode(){
    return getIntValue("netchannelmodeflags")&0x01;
  }

  public String getCurrentTransferSpeed(){
    String rc = "";
    
    // Codes not listed return the empty string.
    switch( getIntValue("CurrentNegotiatedTransferSpeed") ){
    case 0:
      rc = "Link not detected";
      break;
      
    case 1:
      rc = "Link detected - currently negotiating";
      break;
      
    case 2:
      rc = "10Mb, half-duplex";
      break;
      
    case 3:
      rc = "100Mb, half-duplex";
      break;
      
    case 4:
      rc = "1Gb, half-duplex";
      break;
      
    case 8:
      rc = "10Mb, full-duplex";
      break;
      
    case 9:
      rc = "100Mb, full-duplex";
      break;
      
    case 0x0a:
      rc = "1Gb, full-duplex";
      break;
      
    case 0xff:
      rc = "Link detected but negotiation failed";
      break;
    }
    
    return rc;
  }
  
  /**
   * Each of the first 6 bytes becomes two hex digits, high nibble first, so leading zeros are
   * kept: 0x0A gives "0A". The result is upper case with no separators.
   */
  public String getMacHexString(){
    StringBuffer rc = new StringBuffer();
    byte[] mac = getByteValue( "chipmacaddress" );
    for( int i=0;i<6;i++ ){
      rc.append(Integer.toHexString((mac[i]&0x0f0)>>4));
      rc.append(Integer.toHexString(mac[i]&0x0f));
    }
    return rc.toString().toUpperCase();
  }

  /**
   * Dynamic assignment wins over static. Each one-byte mechanism code is appended to mechList,
   * which must be non-null, and the dynamic address list is returned. Offsets here are direct byte
   * positions in source, unlike the chip attribute offset. With neither list, 12 zero bytes are
   * returned, enough for the three 4-byte fields at offsets 0, 4 and 8.
   */
  public byte[] getIPEntry(ArrayList mechList){
    byte[] rc = null;
    int len = 0, off = 0;
    
    if( (len = getIntValue("DynamicIPAssignmentMechanismListLength")) > 0 ){
      
      off = getIntValue("DynamicIPAssignmentMechanismListOffset");
      
      for( int i = 0; i < len; i++ )
        mechList.add( new Integer( Tool.getInt( source, off + i, 1 ) ) );
      
      len = getIntValue("Dynamically-assignedIPAddressListLength");
      off = getIntValue("Dynamically-assignedIPAddressListOffset");
      rc = Tool.getByte( source, off, len );
    
    }else if( (len = getIntValue("StaticIPAddressEntryListLength")) > 0 ){
      
      //get static IP, mask, GateWay
      off = getIntValue("StaticIPAddressEntryListOffset");
      len = getIntValue("StaticIPAddressEntryListLength");
      rc = Tool.getByte( source, off, len );
      
    }else{
      rc = new byte[12];
    }
    
    return rc;
  }

  /**
   * Offsets 0, 4 and 8 select address, mask and gateway in the 4-byte layout; toIPFormat remaps
   * them when the device supports IPv6.
   */
  public String getIPString(byte[] IPEntry)throws EIException{
    
    return toIPFormat(IPEntry, 0);
  }
  
  public String getIPMaskString(byte[] IPEntry)throws EIException{
    
    return toIPFormat(IPEntry, 4);
  }

  public String getIPGateString(byte[] IPEntry)throws EIException{
    
    return toIPFormat(IPEntry, 8);
  }
  
  public int getSupportTransferSpeed(){
    return getIntValue("SupportedTransferSpeed");
  }
  
  public int getIPAssignMechs(){
    return getIntValue("SupportedDynamicIPAssignmentMechanisms");
  }

  /**
   * Reads column 1 of the first row from getHostIdentifier, queried with the logical channel and
   * 1; a null table or any exception gives "". getWwpn does the same with column 2.
   */
  public String getWwnn(){
    String wwnn = "";
    
    try{
      String ids[][] = device.getHostIdentifier( getLogicalChannelNumber(), 1 );
      
      if( ids != null ){
        wwnn = ids[0][1];
      }
    }catch(Exception ex ){
    }
    
    return wwnn;
    
  }

  public String getWwpn(){
    String wwpn = "";
    try{
      String ids[][] = device.getHostIdentifier( getLogicalChannelNumber(), 1 );
      if( ids != null ){
        wwpn = ids[0][2];
      }
    }catch(Exception ex ){
    }
    
    return wwpn;
    
  }
  
  /**
   * Returns "" for a null or empty entry. On IPv6-capable devices the entry has a 4-byte header,
   * and the low 4 bits of the 16-bit word at byte 2 give its length as 4-byte units minus 1. For
   * example, the header plus three 4-byte fields is 16 bytes, so the value is 3; a mismatch throws
   * EIException(17).
   */
  private String toIPFormat( byte[] IPEntry, int offset )throws EIException{
    
    if( IPEntry == null || IPEntry.length == 0 )return "";
    
    if(device.supportIPV6()){
      
      int base = 4;
      int entryLen = (((Tool.getInt(IPEntry, 2, 2)&15) + 1) * 4 );
      
      if( entryLen != IPEntry.length ){
        throw new EIException(17);
      }
      
      int IPL = 4, NML = 4, GTL = 4;
      
      // flags telling which addresses are 16-byte IPv6 ones
      if( (Tool.getInt(IPEntry, 2, 2)&0x100) == 0x100 )
        IPL = 16;

      if( (Tool.getInt(IPEntry, 2, 2)&0x200) == 0x200 )
        NML = 16;

      if( (Tool.getInt(IPEntry, 2, 2)&0x400) == 0x400 )
        GTL = 16;
      
      StringBuffer buf = new StringBuffer();
      int prefixLen = 0;
      if( IPL == 4 ){
        
        // Moves the caller's offset past the 4-byte header.
        offset += base; 
        for( int i = 0;i < 4; i ++ ){
          buf.append( Integer.toString( IPEntry[i+offset]&0x0ff ) );
          if( i != 3 )
            buf.append( "." );
        }
      }else{
        
        // Address and gateway are printed as eight 16-bit groups in hex joined by colons, with no
        // zero compression. The gateway starts after the address and the mask.
        switch( offset ){
        case 0: // ip address
        case 8: // gateway address
          if( offset == 0 ){
            offset = base;
          }
          if( offset == 8 ){
            offset = base + IPL + NML;
          }
          for( int i = 0;i < 16; i ++ ){
            if( i % 2 == 0 ){
              buf.append( Integer.toHexString( Tool.getInt(IPEntry, i+offset, 2) ) );
              if( i != 14 )buf.append( ":" );
            }
          }
          
          break;
          
        // The mask's eight groups are joined as binary text, and the 1s are counted to give a
        // prefix length; for example, four ffff groups followed by zeros give 64, returned as a
        // decimal string.
        case 4: // net mask
          offset = base + IPL;
          for( int i = 0; i < 16; i ++ ){
            if( i % 2 == 0 ){
              buf.append( Integer.toBinaryString( Tool.getInt(IPEntry, i+offset, 2) ) );
            }
          }
          
          for( int i = 0; i < buf.toString().length(); i ++ ){
            if( buf.toString().substring(i,i+1).equals("1") )
              prefixLen ++;
          }
          
          break;
          
        }
        
      }
      
      if( prefixLen != 0 ){
        //ipv6 net mask is returned as its prefix length
        return Integer.toString(prefixLen);
      }else
        return buf.toString();
    
    }else{
      // Without IPv6 support, four bytes from the offset are printed as dotted decimal; &0x0ff
      // turns signed bytes into 0 to 255.
      StringBuffer buf = new StringBuffer();
      for( int i = 0;i < 4; i ++ ){
        buf.append( Integer.toString( IPEntry[i+offset]&0x0ff ) );
        if( i != 3 )
          buf.append( "." );
      }
      return buf.toString();
    }
    
  }
  
  /**
   * Searches the sibling channels for one with the same logical number, a masked mode other than
   * HOST, and type exactly Network, then reads that channel's negotiated speed code. An empty list
   * gives 0.
   */
  public int getCurrentNetXferSpeed(){
    
    ArrayList chls = device.dataManager.getEIObjects(10);
    Channel chl = null;
    
    for( int i = 0; i < chls.size(); i ++ ){
      chl = (Channel)chls.get(i);
      if( chl.getLogicalChannelNumber() == getLogicalChannelNumber() &&
          ( chl.getChannelMode()&0x0201 ) != HOST &&
          chl.getChannelType() == Network ){
        break;
      }
    }
    
    if( chl != null ){
      return chl.getIntValue("CurrentNegotiatedTransferSpeed");
    }
    
    return 0;
  }
  
  public String toString(){
    return "Channel(L:"+getLogicalChannelNumber()+",P:"+getPhysicalChannelNumber()+
      ",type:"+getChannelType()+",mode:"+getChannelMode()+")";
  }
  
  /**
   * Each setter passes this channel to the matching Device method, and agent or EI errors
   * propagate to the caller.
   */
  public void setChannelParameter(int index,int mask,int value)throws AgentException,EIException{
    device.setChannelParameter(this, index, mask, value);
  }
  
  public void setChannelIscsiGroup(int index,int mask,int value)throws AgentException,EIException{
    device.setChannelIscsiGroup(this, index, mask, value);
  }
  
  public void setScsiId(int[] pids, int[] sids)throws AgentException,EIException{
    device.setChannelScsiIds(this, pids, sids);
  }

  public void setScsiIdInMap(byte[] idMap)throws AgentException,EIException{
    device.setChannelScsiIdInMap(this, idMap);
  }

  /**
   * Any mode with the RCC bit set blocks ID changes. After that, only fiber, SCSI or network host
   * channels, judged on the low 6 type bits, allow them.
   */
  public boolean canChangeId(){
    boolean rc = false;

    int channelType = getChannelType()&0x3f;
    int modeOfHostOrDrive = getChannelMode()&0x201;
    if(
        (getChannelMode()&0x200)==0x200 ||
        modeOfHostOrDrive == RCC
      )return rc;
    
    if(
        channelType == FIBER ||
        channelType == SCSI ||
        ( channelType == Network && isHost() )
      )
      rc = true;
    
    return rc;
  }
  
  /**
   * When the agent answered, its answer is final. Otherwise, drive-mode PATA, SATA or SAS channels
   * and iSCSI channels are refused, and everything else goes to the model-name rule.
   */
  public boolean canChangeMode()
  {
    boolean rc = true;

    int modeOfHostOrDrive = getChannelMode()&0x201;
    int channelType = getChannelType()&0x3f;
    
    if( queryChangeModeSuccess == true ){
      
      rc = canChangeChlMode;
      
    }else {
      
      if( ( modeOfHostOrDrive&0x01 ) == 0 &&
          ( channelType == PATA || channelType == SATA || channelType == SAS )
        ){
        
        rc = false;
      }
      
      if( channelType == iSCSI ){
        
        rc = false;
      }
      
      if( rc ){
    
        rc = initChangeChlModeFunc();
      }
      
    }
    
    return rc;
  }

  public boolean canChlChangeSyncClk(){
    
    //RCC, SAS drive and network host channels cannot change max, min sync clocks.
    
    int type = getChannelType()&0x3f;
    
    // Each test uses the low 6 type bits, so fixed-RCC channels of the same bus match too.
    if(
        isRCC() ||
        ( isDrive() && type == SAS ) ||
        ( isHost() && type == Network )
      )
      return false;
   
    return true;
  }
  
  /**
   * Only fiber types qualify. With type bit 0x40 set, bit 0 of the mode must be clear; otherwise
   * the masked mode must be DRIVE or DrvRCC, so host-side modes give false.
   */
  public boolean enableIssueLip(){
    boolean rc = false;
    
    int type = getChannelType()&0x3f;
    
    int fixRcc = ((getChannelType()&0x40)>0) ? 1 : 0;
    
    if( type != FIBER )
      return rc;
    
    int modeOfHostOrDrive = getChannelMode()&0x201;
    
    if( fixRcc > 0 ) {
      if( ( getChannelMode()&0x01 ) == 0 )
        rc = true;
      else
        rc = false;
    } else {
      if( modeOfHostOrDrive == DRIVE )
        rc = true;
      else if( modeOfHostOrDrive == DrvRCC )
        rc = true;
    }
    
    return rc;
  }
  
  public String getRedundantPhyChl(){
    String rc = null;
    
    ArrayList allChls;
    
    // Needs the active or inactive alternate bit and an all-zero mode field. It returns, as a
    // string, the physical number of the first sibling with mode 0 whose logical number equals the
    // alternate logical channel; otherwise it returns null.
    if( rc == null && ( getAltChannelActive()||getAltChannelInactive() ) && getChannelMode() == 0 ){ 
      allChls = device.dataManager.getEIObjects(10);
      for( int i = 0; i < allChls.size(); i ++ ){
        Channel chl = (Channel)allChls.get(i);
        if( chl.getChannelMode() == 0&&chl.getLogicalChannelNumber() == getAltLogicalChannelNumber() ){
          rc = String.valueOf( chl.getPhysicalChannelNumber() );
          break;
        }
      }
    }
    return rc;
  }

  /**
   * Looks up the first sibling whose logical number equals the alternate logical channel. For
   * modes other than RCC the result is null. In RCC mode the result is either the physical number
   * followed by "C" or "D", chosen by whether the alternate status equals 1, or only "C" or "D",
   * chosen by whether the current transfer clock exceeds 1.
   */
  public String getRccAlt(){
    
    String rc = null;
    
    ArrayList allChls;
    Channel altChl = null;
      allChls = device.dataManager.getEIObjects(10);
      for( int i = 0; i < allChls.size(); i ++ ){
        Channel chl = (Channel)allChls.get(i);
        if( chl.getLogicalChannelNumber() == getAltLogicalChannelNumber() ){
          altChl = chl;
          break;
        }
      }
      
    int modeOfHostOrDrive = getChannelMode()&0x201;
    
    if( modeOfHostOrDrive == RCC ){
      if( altChl != null && getChannelMode() == 0 ){
        rc = getPhysicalChannelNumber() + ", " + ( getAltChlStatus() == 1 ?  "C" : "D" );
      }else{
        rc = getCurrentXferClock() > 1 ? "C" : "D" ;
      }
    }      
    return rc;
  }
  
}
