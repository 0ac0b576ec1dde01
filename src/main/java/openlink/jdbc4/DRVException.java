/*
 * Checked exception carrying a driver error code and optional ErrInfo. getMessage ignores
 * constructor text and looks up "drv.err." plus errcode, so code 12 gives "drv.err.12".
 */
package openlink.jdbc4;

public class DRVException extends Exception
{
    public DRVException()
    {
	super();
    }
    public DRVException(String s)
    {
	super(s);
    }
    public DRVException(int err)
    {
    	super("Error number = " + err);
      	errcode = err;
    }

    public DRVException(int err, ErrInfo errs)
    {
    	super("Error number = " + err);
      	errcode = err;
      	errors = errs;
    }
    public int errcode = 0;
    public ErrInfo errors = null;

    public String getMessage()
    {
        return OPLMessage.getResourceString ("drv.err." + errcode);
    }
}
