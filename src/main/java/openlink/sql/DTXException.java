package openlink.sql;

/**
 * This class is used to return the detailed values of the XAException according to the JTA specs.
 */

public class DTXException extends Exception
{
  //************ PUBLIC FIELDS ***********************************************

  /**
   * a value that indicates diagnostic information 
   */
  public int errorCode;

  //************ PUBLIC METHODS **********************************************

  /**
   * constructs an exception instance that can be modified by external call with proper error code values
   */

  public DTXException()
  {
    // errorCode stays 0 here, which equals XA_OK, so the caller must set the field before
    // throwing.
    super();
  }

  /**
   * constructs an exception instance with a given description
   * @param description a String description of the occured exception
   */
  public DTXException(String description) 
  {
    super(description);
  }

  /**
   * constructs an exception instance with a given error code
   * @param errorCode a value that indicates diagnostic information
   */
  public DTXException(int errorCode) 
  {
    // No message is given; the detail lives only in errorCode, normally an XA_ or XAER_ value.
    super();

    this.errorCode = errorCode;
  }
}
