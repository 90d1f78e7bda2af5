import static org.junit.Assert.*;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;
import jalterix.data.EIObject;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

public class ChannelTest {

  /**
   * Loaded once for all tests; loadFields lower-cases the names, which is why block lower-cases
   * each name before its lookup.
   */
  static Hashtable def = EIObject.loadFields("channel.def");

  StandInController controller = new StandInController();
  Device device = new Device(controller, 0, "FF-R4030-6", false, false);

  // a block of "name=value" fields laid out by channel.def; "OFFSET=HEX" puts raw bytes there
  static byte[] block(String fields){
    // Every field a test does not name stays zero; an offset or field past byte 127 throws
    // ArrayIndexOutOfBoundsException.
    byte[] rc = new byte[128];
    String[] pairs = fields.split(" ");
    for( int i = 0; i < pairs.length; i ++ ){
      String[] pair = pairs[i].split("=");
      // A pair whose name starts with a digit is a raw offset, so "52=C000020A" copies those four
      // bytes to offset 52.
      if( Character.isDigit( pair[0].charAt(0) ) ){
        byte[] raw = ChannelExample.toBytes(pair[1]);
        System.arraycopy( raw, 0, rc, Integer.parseInt(pair[0]), raw.length );
        continue;
      }
      int[] field = (int[])def.get( pair[0].toLowerCase() );
      // Long.decode takes decimal or 0x hex, and the loop writes the value big-endian from the
      // field's last byte back: 0x2003 in a two-byte field gives 20 03, and bytes above the
      // field's length are dropped.
      long value = Long.decode(pair[1]).longValue();
      for( int j = field[1] - 1; j >= 0; j --, value >>= 8 )
        rc[field[0] + j] = (byte)value;
    }
    return rc;
  }

  // the controller sends one more block; the channel that the library reads from it
  Channel add(String fields){
    controller.channels.add( block(fields) );
    // Each call reads all blocks again, so earlier channels come back as new objects and the
    // newest block is the last element.
    ArrayList chls = device.dataManager.getEIObjects(10);
    return (Channel)chls.get( chls.size() - 1 );
  }

  @Test
  public void listsTheControllersChannels(){
    add("logicalchannelnumber=3 physicalchannelnumber=1 channeltype=2");
    add("logicalchannelnumber=4 physicalchannelnumber=5 channeltype=5 channelmodeflags=1");
    assertEquals("[Channel(L:3,P:1,type:2,mode:0), Channel(L:4,P:5,type:5,mode:1)]",
      device.dataManager.getEIObjects(10).toString());
  }

  @Test
  public void readsTheMode(){
    // With flags 0x2003, getFibreConnectionMode is expected to return just 0x2000, while the low
    // bits give the host and terminator answers.
    Channel iscsi = add("channeltype=0x11 channelmodeflags=0x2003");
    assertEquals("Host", iscsi.getChannelModeString());
    assertTrue( iscsi.isHost() && iscsi.isISCSI() && iscsi.isNetHost() && iscsi.getTerminatorEnable() );
    assertFalse( iscsi.isDrive() || iscsi.isRCC() || iscsi.isDriveRCC() || iscsi.isSASHost() );
    assertEquals(0x2000, iscsi.getFibreConnectionMode());
    assertTrue( add("channeltype=5 channelmodeflags=1").isSASHost() );
    Channel drive = add("channeltype=4 channelmodeflags=0x2000");
    assertEquals("Drive", drive.getChannelModeString());
    assertTrue( drive.isDrive() && !drive.isHost() && !drive.getTerminatorEnable() );
    // 0x201 and 0x200 differ only in bit 0, which the test expects to separate RCC from Drive+RCC.
    Channel rcc = add("channelmodeflags=0x201");
    assertEquals("RCC", rcc.getChannelModeString());
    assertTrue( rcc.isRCC() && !rcc.isHost() );
    Channel driveRcc = add("channelmodeflags=0x200");
    assertEquals("Drive+RCC", driveRcc.getChannelModeString());
    assertTrue( driveRcc.isDriveRCC() && !driveRcc.isDrive() );
  }

  @Test
  public void readsTheTransferLimits(){
    // Every field gets its own value, 1 to 16, so a getter that reads the wrong field shows up as
    // a number out of order.
    Channel chl = add("MaximumSync.TransferPeriod=1 MininumSync.TransferPeriod=2 DefaultSync.TransferPeriod=3 " +
      "CurrentSync.TransferPeriod=4 MaximumSync.TransferOffset=5 MininumSync.TransferOffset=6 " +
      "DefaultSync.TransferOffset=7 CurrentSync.TransferOffset=8 MaximumDataTransferWidthIndex=9 " +
      "MinimumDataTransferWidthIndex=10 DefaultDataTransferWidthIndex=11 CurrentDataTransferWidthIndex=12 " +
      "MaximumTagCount=13 DefaultTagCount=14 MaxSupportedSCSIID=15 MaxSupportedSCSILUNperID=16");
    assertArrayEquals(new int[]{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 }, new int[]{
      chl.getMaxXferClock(), chl.getMinXferClock(), chl.getDefaultXferClock(), chl.getCurrentXferClock(),
      chl.getMaxXferOffset(), chl.getMinXferOffset(), chl.getDefaultXferOffset(), chl.getCurrentXferOffset(),
      chl.getMaxXferWidth(), chl.getMinXferWidth(), chl.getDefaultXferWidth(), chl.getCurrentXferWidth(),
      chl.getMaxTagCount(), chl.getDefaultTagCount(), chl.getMaxSupportSCSIID(), chl.getMaxSupportLun() });
  }

  @Test
  public void readsTheScsiIds(){
    // The bitmap's bytes 81 00 02 01 give primary IDs {0, 7} from bits 0 and 7 of bytes 0-1, and
    // secondary IDs {1, 8} from bit 1 of byte 2 and bit 0 of byte 3; this channel is not fibre, so
    // the ID base is not applied.
    Channel chl = add("channelmodeflags=1 ChannelSCSIIDBitmap=0x81000201 BitmapofSCSIIDswhicharenottobescannedbyFW=0x80000000 " +
      "PrimaryControllerDrive-sideChannelSCSIID=7 SecondaryControllerDrive-sideSCSIID=6 FibreHostChannelIDBase=0x60");
    assertEquals(0x81000201L, chl.getIDBitmap());
    assertEquals(0x80000000L, chl.getIDBitmapScan());
    assertArrayEquals(new byte[]{ (byte)0x81, 0, 2, 1 }, chl.getIDBitmapInBytes());
    assertArrayEquals(new int[]{ 0, 7 }, chl.getHostIdList(true));
    assertArrayEquals(new int[]{ 1, 8 }, chl.getHostIdList(false));
    assertEquals(7, chl.getDriveId(true));
    assertEquals(6, chl.getDriveId(false));
    assertEquals(-1, chl.getIscsiGroupIdx());
    // The same ID base on an iSCSI host is expected to give group index 3, where the first
    // channel, with no iSCSI type, gives -1.
    assertEquals(3, add("channeltype=0x11 channelmodeflags=1 FibreHostChannelIDBase=0x60").getIscsiGroupIdx());
  }

  @Test
  public void readsTheNetworkPort(){
    Channel host = add("logicalchannelnumber=2 channeltype=0x11 channelmodeflags=1 ChipMACAddress=0x00D0233A1BEC CurrentNegotiatedTransferSpeed=9");
    // getCurrentNetXferSpeed is expected to give 10, the speed in this later block with the same
    // logical number 2, not the 9 in host's own block or the 2 in logical channel 3.
    add("logicalchannelnumber=2 channeltype=0x11 CurrentNegotiatedTransferSpeed=10");
    add("logicalchannelnumber=3 channeltype=0x11 CurrentNegotiatedTransferSpeed=2");
    assertEquals("00D0233A1BEC", host.getMacHexString());
    assertEquals("100Mb, full-duplex", host.getCurrentTransferSpeed());
    assertEquals(10, host.getCurrentNetXferSpeed());
  }

  @Test
  public void readsTheIpSettings()throws EIException{
    // A 12-byte static list holds the address, mask and gateway, four bytes each, so the three
    // asserts read consecutive four-byte words.
    Channel chl = add("StaticIPAddressEntryListLength=12 StaticIPAddressEntryListOffset=52 52=C000020AFFFFFF00C0000201");
    byte[] entry = chl.getIPEntry( new ArrayList() );
    assertEquals("192.0.2.10", chl.getIPString(entry));
    assertEquals("255.255.255.0", chl.getIPMaskString(entry));
    assertEquals("192.0.2.1", chl.getIPGateString(entry));
  }

  @Test
  public void readsTheFibreNamesFromTheController(){
    // Keyed by logical number 5, the one the channel below carries, so the names are asked for by
    // logical and not physical number.
    controller.wwns.put( new Integer(5), new String[]{ "5", "200000D023000001", "210000D023000001" } );
    Channel chl = add("logicalchannelnumber=5 channeltype=2 channelmodeflags=1");
    assertEquals("200000D023000001", chl.getWwnn());
    assertEquals("210000D023000001", chl.getWwpn());
  }

  @Test
  public void readsTheChipInformationWith348Firmware(){
    // add uses this field, so the new device, with 348 firmware on, reads the same controller.
    device = new Device(controller, 0, "FF-R4030-6", true, false);
    // two strings a chip: "A,B" "1" for the first, "C" "2" for the second
    Channel chl = add("ChannelInterfaceChipAttributeStringsListOffset=16 64=0002000A412C420031004300320000");
    // getChipInformation(i) is expected to gather each chip's i-th string, with the comma in "A,B"
    // splitting it into two entries.
    assertArrayEquals(new String[]{ "A", "B", "C" }, chl.getChipInformation(0));
    assertArrayEquals(new String[]{ "1", "2" }, chl.getChipInformation(1));
  }

  @Test
  public void findsTheRedundantPartner(){
    // The partner's physical number "4" is expected to come from the other block, added next.
    Channel chl = add("logicalchannelnumber=0 physicalchannelnumber=3 AlternateChannelInformation=0x41");
    add("logicalchannelnumber=1 physicalchannelnumber=4 AlternateChannelInformation=0x80");
    assertTrue( chl.getAltChannelActive() );
    assertEquals("4", chl.getRedundantPhyChl());
    // getRccAlt stays null until a channel with flags 0x201, the RCC form, is added.
    assertNull( chl.getRccAlt() );
    assertEquals("C", add("logicalchannelnumber=2 channelmodeflags=0x201 CurrentSync.TransferPeriod=2").getRccAlt());
  }

  @Test
  public void tellsWhatMayChange(){
    // The controller's mode query answers 1 for physical channel 0 and 0 for physical channel 1;
    // the channels below sit on those numbers.
    controller.changeable.put( new Integer(0), new Integer(1) );
    controller.changeable.put( new Integer(1), new Integer(0) );
    Channel fibre = add("physicalchannelnumber=0 channeltype=2");
    assertTrue( fibre.canChangeMode() && fibre.canChangeId() && fibre.canChlChangeSyncClk() && fibre.enableIssueLip() );
    Channel sas = add("physicalchannelnumber=1 channeltype=5");
    assertFalse( sas.canChangeMode() || sas.canChangeId() || sas.canChlChangeSyncClk() || sas.enableIssueLip() );
  }

  @Test
  public void changesReachTheControllerWithTheLogicalNumber()throws Exception{
    Channel chl = add("logicalchannelnumber=3 physicalchannelnumber=1");
    // Both changes are expected to carry logical number 3, never physical number 1.
    chl.setChannelParameter(1, 0xff, 7);
    chl.setChannelIscsiGroup(2, 0x0f, 1);
    assertEquals("[setChannelParameter(3,1,255,7), setChannelIscsiGroup(3,2,15,1)]", controller.changes.toString());
  }

  @Test
  public void scsiIdsReachTheControllerAsAnIdMap()throws Exception{
    Channel chl = add("logicalchannelnumber=1");
    // From primary {0, 9} and secondary {15} Device builds map 01020080; setScsiIdInMap passes its
    // four bytes unchanged.
    chl.setScsiId(new int[]{ 0, 9 }, new int[]{ 15 });
    chl.setScsiIdInMap(new byte[]{ 1, 2, 3, 4 });
    assertEquals("[setChannelScsiIdMap(1,01020080), setChannelScsiIdMap(1,01020304)]", controller.changes.toString());
  }

  @Test
  public void fixedRccChannelsFollowTheHostBit(){
    // Type 0x42 is expected to be RCC with the host bit set and Drive+RCC without it, and LIP is
    // expected only in the drive form.
    Channel host = add("channeltype=0x42 channelmodeflags=1");
    assertTrue( host.isRCC() && !host.isDriveRCC() && !host.enableIssueLip() );
    Channel drive = add("channeltype=0x42");
    assertTrue( drive.isDriveRCC() && !drive.isRCC() && drive.enableIssueLip() );
  }

  @Test
  public void canChangeModeFallsBackToItsRulesWhenTheQueryFails(){
    // No answers are put in changeable, so misInfor throws for every channel, and canChangeMode
    // must decide from model, physical number and type alone.
    assertFalse( add("physicalchannelnumber=4 channeltype=4").canChangeMode() );
    device = new Device(controller, 0, "F16F-R4031-6", false, false);
    assertTrue( add("physicalchannelnumber=4 channeltype=2").canChangeMode() );
    assertFalse( add("physicalchannelnumber=0 channeltype=2").canChangeMode() );
  }

  @Test
  public void ipEntriesDynamicStaticAndEmpty()throws EIException{
    ArrayList mechs = new ArrayList();
    Channel dynamic = add("DynamicIPAssignmentMechanismListLength=2 DynamicIPAssignmentMechanismListOffset=52 52=0102 " +
      "Dynamically-assignedIPAddressListLength=12 Dynamically-assignedIPAddressListOffset=56 56=0A000001 " +
      "StaticIPAddressEntryListLength=12 StaticIPAddressEntryListOffset=68 68=0B000001");
    assertEquals("10.0.0.1", dynamic.getIPString( dynamic.getIPEntry(mechs) ));
    assertEquals("[1, 2]", mechs.toString());
    Channel none = add("channeltype=0x11");
    // A channel with no list lengths set is expected to yield a zero gateway rather than throw.
    assertEquals("0.0.0.0", none.getIPGateString( none.getIPEntry( new ArrayList() ) ));
  }

  @Test
  public void ipv6EntriesBesideTheIpv4Form()throws EIException{
    // With IPv6 on, every entry carries a four-byte header before its addresses.
    device = new Device(controller, 0, "FF-R4030-6", false, true);
    // header 0x070C: the address, mask and gateway are 16 bytes each, 13 words in all
    Channel v6 = add("StaticIPAddressEntryListLength=52 StaticIPAddressEntryListOffset=52 52=0000070C" +
      "20010DB800000000000000000000000AFFFFFFFFFFFFFFFF000000000000000020010DB8000000000000000000000001");
    byte[] entry = v6.getIPEntry( new ArrayList() );
    assertEquals("2001:db8:0:0:0:0:0:a", v6.getIPString(entry));
    // The eight FF bytes of the mask are expected as the prefix length 64, not as an address.
    assertEquals("64", v6.getIPMaskString(entry));
    assertEquals("2001:db8:0:0:0:0:0:1", v6.getIPGateString(entry));
    // Header 3 with length 16 is the IPv4 form: four header bytes plus the 12 bytes of address,
    // mask and gateway.
    Channel v4 = add("StaticIPAddressEntryListLength=16 StaticIPAddressEntryListOffset=52 52=00000003C000020AFFFFFF00C0000201");
    entry = v4.getIPEntry( new ArrayList() );
    assertEquals("192.0.2.10", v4.getIPString(entry));
    assertEquals("255.255.255.0", v4.getIPMaskString(entry));
    assertEquals("192.0.2.1", v4.getIPGateString(entry));
  }

  @Test
  public void anIpEntryWhoseLengthDisagreesWithItsHeaderFails(){
    device = new Device(controller, 0, "FF-R4030-6", false, true);
    // Header 3 promises an IPv4 entry, but 12 bytes leave no room after the header, so error code
    // 17 is expected.
    Channel chl = add("StaticIPAddressEntryListLength=12 StaticIPAddressEntryListOffset=52 52=00000003");
    try{
      chl.getIPString( chl.getIPEntry( new ArrayList() ) );
      fail();
    }catch(EIException ex){
      assertTrue( ex.getMessage().endsWith(" 17") );
    }
  }

  @Test
  public void fibreHostIdsCountFromTheIdBase()throws Exception{
    // A fibre channel's bitmap 01 00 00 80 sets bit 0 of the primary bytes and bit 15 of the
    // secondary bytes, expected as IDs 32 and 47, so IDs here count from 32.
    Channel chl = add("logicalchannelnumber=1 channeltype=2 FibreHostChannelIDBase=0x40 ChannelSCSIIDBitmap=0x01000080");
    assertArrayEquals(new int[]{ 32 }, chl.getHostIdList(true));
    assertArrayEquals(new int[]{ 47 }, chl.getHostIdList(false));
    // Writing the IDs that were just read must rebuild the same map.
    chl.setScsiId(chl.getHostIdList(true), chl.getHostIdList(false));
    assertEquals("[setChannelScsiIdMap(1,01000080)]", controller.changes.toString());
  }

  @Test
  public void noChipInformationWithout348Firmware(){
    // Without the 348 firmware flag no chip information is read, and null comes back, not an empty
    // array.
    assertNull( add("channeltype=2").getChipInformation(0) );
  }

  @Test
  public void noChannelsWhenTheAgentFails(){
    device = new Device(new StandInController(){
      public byte[][] getEIData(int type, int deviceID)throws AgentException{
        throw new AgentException("down");
      }
    }, 0, "FF-R4030-6", false, false);
    assertEquals(0, device.dataManager.getEIObjects(10).size());
  }
}
