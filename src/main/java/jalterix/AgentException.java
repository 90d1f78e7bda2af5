package jalterix;

// a controller call that failed, or that the controller does not support
public class AgentException extends Exception {

  /**
   * DataManager logs it and returns no objects.
   */
  public AgentException(String message){
    super(message);
  }
}
