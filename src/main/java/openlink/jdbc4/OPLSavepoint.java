/*
 * Records a savepoint either by number or by name, and each getter refuses the form the savepoint
 * was not created with.
 */
package openlink.jdbc4;

import java.sql.SQLException;
import java.sql.Savepoint;

public class OPLSavepoint implements Savepoint {
    private Integer int_id;
    private String  str_id;
    protected String id;

    /**
     * Numbered form: the name goes only to id, so getSavepointName still throws for it.
     */
    protected OPLSavepoint(int number, String name) {
    	int_id = new Integer(number);
    	id = name;
    }	

    protected OPLSavepoint(String name) {
    	str_id = name;
    	id = name;
	}	
    /**
     * {@inheritDoc}
     *
     */
    public int getSavepointId() throws SQLException {
        if(int_id == null)
            throw OPLMessage.makeException(OPLMessage.err_Can_not_get_the_numeric_ID_of_named_savepoint);
        return int_id;
    }

    /**
     * {@inheritDoc}
     *
     */

    public String getSavepointName() throws SQLException {
        if(int_id != null)
            throw OPLMessage.makeException(OPLMessage.err_Can_not_get_the_name_of_un_named_savepoint);
        return str_id;
    }
}
