/*
 * Builds a tree of groups from nested "group" elements and places each "pair" element into the
 * innermost group still open. Opening a group pushes it onto _groupsStack, through the
 * PairsGroupRec constructor. Closing one pops it in endElement. Every group, nested or not, is
 * also added as a row of this list.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.PairsGroup;
import cytalor.api.interfaces.PairsGroupList;

import java.util.LinkedList;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class PairsGroupRecList extends DataRowList implements PairsGroupList {
	/**
	 * The most recently created group, used when a pair arrives after every group has closed.
	 */
	private PairsGroupRec _lastPairsGroup = null;
	/**
	 * Groups that are open but not yet closed, innermost last. It is shared with each new
	 * PairsGroupRec.
	 */
	private final LinkedList _groupsStack = new LinkedList();
	
	public void parseAttributes(String name, Attributes atts) throws ApiConvertException {
		if (name.equals("group")) {
			// The constructor reads and pushes onto the stack, so this line alone links the new
			// group to its parent.
			_lastPairsGroup = new PairsGroupRec(_groupsStack);
			_lastPairsGroup.parseAttributes(name, atts);
			addRow(_lastPairsGroup);
		} else if (name.equals("pair") && _lastPairsGroup != null){
			// Example: in <group A><group B/><pair/></group>, B is popped when it closes, so the
			// stack is [A] and the pair goes to A.
			PairsGroupRec openGroup = _groupsStack.isEmpty() ? _lastPairsGroup : (PairsGroupRec)_groupsStack.getLast();
			openGroup.getPairsRecList().parseAttributes(name, atts); // Adding pair to the open group 
        }      
	}

	public void endElement(String uri, String localName, String qName) {
		// Only group closes pop the stack, and an extra close on an empty stack is ignored.
		if (qName.equals("group")){
			if(!_groupsStack.isEmpty())
				_groupsStack.removeLast();
		}			
	}

	public PairsGroup getPairsGroup(String id) {
		return (PairsGroup)getRow(id);
	}

	@Override
	protected DataRowList createDataRowList() {
		return new PairsGroupRecList();
	}
	
	@Override
	protected Logger getProcessMessageLogger() {
		return null;
	}
}
