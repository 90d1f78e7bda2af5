// The library's example: ChannelExample FILE reads a controller's description
// (see controller.txt), serves it from a StandInController and prints each
// channel that the library reads from it.

import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

public class ChannelExample {

  /**
   * Needs the description file's path as args[0]; a missing argument or unreadable file throws out
   * of main.
   */
  public static void main(String[] args)throws Exception{
    StandInController controller = new StandInController();
    // model stays empty unless a model line names one; fw348 and ipv6 turn on when their keyword
    // appears at all, whatever follows it.
    String model = "";
    boolean fw348 = false, ipv6 = false;

    BufferedReader in = new BufferedReader( new FileReader(args[0]) );
    String line;
    while( ( line = in.readLine() ) != null ){
      // Cutting from # to line end first lets comments follow data; a blank line then splits into
      // one empty word, which matches no keyword and is skipped, as is any unknown keyword.
      line = line.replaceAll("#.*", "").trim();
      String[] words = line.split("\\s+");
      // On channel lines substring(7) drops the keyword and all white space goes, so the hex may
      // be grouped freely: "channel 01 0A" gives bytes {0x01, 0x0A}; changeable and wwn take
      // decimal numbers.
      if( words[0].equals("model") )
        model = words[1];
      else if( words[0].equals("fw348") )
        fw348 = true;
      else if( words[0].equals("ipv6") )
        ipv6 = true;
      else if( words[0].equals("channel") )
        controller.channels.add( toBytes( line.substring(7).replaceAll("\\s", "") ) );
      else if( words[0].equals("changeable") )
        controller.changeable.put( Integer.valueOf(words[1]), Integer.valueOf(words[2]) );
      else if( words[0].equals("wwn") )
        controller.wwns.put( Integer.valueOf(words[1]), new String[]{ words[1], words[2], words[3] } );
    }
    in.close();

    Device device = new Device(controller, 0, model, fw348, ipv6);
    // Type 10 is the only one DataManager turns into Channel objects, so each element can be cast.
    ArrayList chls = device.dataManager.getEIObjects(10);

    for( int i = 0; i < chls.size(); i ++ ){
      Channel chl = (Channel)chls.get(i);
      System.out.println( chl + " " + chl.getChannelModeString() );
      System.out.println( "  host IDs: primary " + Arrays.toString( chl.getHostIdList(true) ) +
        ", secondary " + Arrays.toString( chl.getHostIdList(false) ) );
      System.out.println( "  can change mode: " + chl.canChangeMode() );
      if( chl.isNetHost() ){
        System.out.println( "  MAC " + chl.getMacHexString() + ", link " + chl.getCurrentTransferSpeed() );
        try{
          // An IP entry that breaks its layout throws EIException; catching it here lets the
          // remaining lines and channels still print.
          byte[] entry = chl.getIPEntry( new ArrayList() );
          System.out.println( "  IP " + chl.getIPString(entry) + ", mask " + chl.getIPMaskString(entry) +
            ", gateway " + chl.getIPGateString(entry) );
        }catch(EIException ex){
          System.out.println( "  IP: " + ex.getMessage() );
        }
      }
      // Only the low six bits of the channel type name its kind, the same mask Device uses.
      if( ( chl.getChannelType()&0x3f ) == Channel.FIBER )
        System.out.println( "  WWNN " + chl.getWwnn() + ", WWPN " + chl.getWwpn() );
      if( fw348 )
        System.out.println( "  chips: " + Arrays.toString( chl.getChipInformation(0) ) );
    }
  }

  /**
   * Two hex digits make one byte and an odd last digit is dropped: "C0A" gives {(byte)0xC0},
   * stored as -64; a non-hex digit throws NumberFormatException.
   */
  static byte[] toBytes(String hex){
    byte[] rc = new byte[hex.length()/2];
    for( int i = 0; i < rc.length; i ++ )
      rc[i] = (byte)Integer.parseInt( hex.substring(i*2, i*2+2), 16 );
    return rc;
  }
}
