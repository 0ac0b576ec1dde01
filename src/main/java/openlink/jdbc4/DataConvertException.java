/*
 * Plain checked exception that adds no fields, only an optional message.
 */
package openlink.jdbc4;

public class DataConvertException extends Exception
{
    public DataConvertException()
    {
	super();
    }
    public DataConvertException(String s)
    {
	super(s);
    }
}
