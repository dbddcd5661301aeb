/*
 * Represents one group of pairs in a nested tree. Each group holds its own list of pairs and a
 * link to the group that encloses it. The constructor works on a stack shared with the list that
 * builds the tree: it takes the innermost open group as the parent, then pushes itself.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.GroupsPairList;
import cytalor.api.interfaces.PairsGroup;

import java.util.LinkedList;

import org.xml.sax.Attributes;

public class PairsGroupRec extends DataRow implements PairsGroup {

	private String _name = "";
	private PairsGroupRec _parent = null;
	/**
	 * This list belongs to the group and is final, so getPairsList and getPairsRecList always
	 * return the same instance.
	 */
	private final GroupsPairRecList _pairs = new GroupsPairRecList();
	
	/**
	 * Example: creating A on an empty stack gives no parent and leaves [A]. Creating B next makes
	 * A its parent and leaves [A, B]. The caller has to remove a group from the stack when it
	 * closes, or later groups get the wrong parent.
	 */
	public PairsGroupRec(LinkedList groupsStack) {
		super();
		if(!groupsStack.isEmpty())
			_parent = (PairsGroupRec)groupsStack.getLast();
		groupsStack.add(this);
	}

	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException  {
        if (qName.equals("group")){
            // The base class reads its attributes first, before this class reads the group name.
            super.parseAttributes(qName, atts);
            _name = XMLUtil.getString(atts, _name, "name");
        }
	}

	/**
	 * Package-level access to the same list, typed as GroupsPairRecList so PairsGroupRecList can
	 * call parseAttributes on it.
	 */
	GroupsPairRecList getPairsRecList(){
		return _pairs;
	}
	
	public String getName() {
		return _name;
	}

	public GroupsPairList getPairsList() {
		return _pairs;
	}
	
	public void addPair(DataRow pair){
		_pairs.addRow(pair);
	}

	public PairsGroup getParent() {
		return _parent;
	}

}
