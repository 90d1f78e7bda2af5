package jalterix;

// data from the controller that breaks its own layout
public class EIException extends Exception {

  /**
   * The message ends with the code, which callers may match on.
   */
  public EIException(int code){
    super("EI error code " + code);
  }
}
