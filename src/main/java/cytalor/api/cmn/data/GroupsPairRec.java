/*
 * Reads one "pair" element into a row with a name and a type, after the DataRow base has parsed
 * its own attributes. Any other element name changes nothing.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.GroupsPair;

import org.xml.sax.Attributes;

public class GroupsPairRec extends DataRow implements GroupsPair {
    private String _name = null;
    private String _type = null;

	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException  {   	
        if (qName.equals("pair")) {
            // The base class reads its attributes first, before this class reads name and
            // pair_type.
            super.parseAttributes(qName, atts);
            // The current value is the fallback, and it starts as null, so a pair without a name
            // attribute keeps a null name.
            _name = XMLUtil.getString(atts, _name, "name");
            _type = XMLUtil.getString(atts, _type, "pair_type");            
        }
    }
		
    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

}
