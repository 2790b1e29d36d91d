/*
 * Carries a model change as an ActionEvent whose id packs an action flag and an object flag from
 * AnnotatorGUIConstants, plus an optional argument array. Listeners receive it through
 * AnnotatorGUIModelListener.notify and read the arguments by position. toString renders the id and
 * the arguments as readable text.
 */
package oracle.ord.media.annotator.gui.utils;

import java.awt.event.ActionEvent;

public class AnnotatorGUIModelEvent extends ActionEvent
                                    implements AnnotatorGUIConstants
{
	// --- argument array 
	// --- if multiple arguments are provided they are 
	// --- stored in order at the location indexed by their order
	
	Object[] m_args = null;
		
	public AnnotatorGUIModelEvent (	Object source, 
	                                int id, 
	                                String command,
	                                Object[] args
	                              )
	{
		super( source, id, command );
		// The array is kept as given and may be null.
		m_args = args;
	}
	
	public Object getArg ( int iIndx )
	{
		return m_args[ iIndx ];
	}
	
	public Object getArgs()
	{
		return m_args;
	}
	
	public int getNumArgs()
	{
		// Returning -1 tells a null array apart from an empty one, which gives 0.
		if ( m_args == null ) return -1;
		
		return m_args.length;
	}
	
	public String toString ()
	{
		String szResult = "Source is [" + getSource() + "] ";
		
		// Keeps only the action bits. For example, id 0x00400001 masks to 0x00400000 and appends
		// "SAVE". Action values without a case append nothing.
		switch ( getID() & ACTION_MASK )
		{
			case NEW:
				szResult += "NEW";
				break;
			case SET:
				szResult += "SET";
				break;
			case OPEN:
				szResult += "OPEN";
				break;
			case ADD:
				szResult += "ADD";
				break;
			case SHOW:
				szResult += "SHOW";
				break;
			case SAVE:
				szResult += "SAVE";
				break;
			case QUIT:
				szResult += "QUIT";
				break;
			case ENABLE:
				szResult += "ENABLE";
				break;
			case ALTER:
				szResult += "ALTER";
				break;
			case STOP:
				szResult += "STOP";
				break;	
			case CLIPBOARD:
			    szResult += "CLIPBOARD";
			    break;
			default:
				break;
		}
		
		// An id holding more than one object bit matches no case and appends nothing here.
		switch ( getID() & OBJECT_MASK )
		{
			case ANNOTATION:
				szResult += " | ANNOTATION";
				break;
			case COMPONENT:
				szResult += " | COMPONENT";
				break;
			case CONSOLE:
				szResult += " | CONSOLE";
				break;
			case DIALOG:
				szResult += " | DIALOG";
				break;
			case OFM:
				szResult += " | OFM";
				break;
			case PROGRESS:
				szResult += " | PROGRESS";
				break;
			case CURSOR:
			    szResult += " | CURSOR";
			    break;
			case CUT:
			    szResult += " | CUT";
			    break;
			case COPY:
			    szResult += " | COPY";
			    break;
			case PASTE:
			    szResult += " | PASTE";
			    break;
			case ERROR:
				szResult += " | ERROR";
				break;
				
			default:
				break;
		}
		
		// A null array counts as zero arguments and prints as "with args []".
		int iNArgs = ( m_args == null ) ? 0 : m_args.length;
		
		szResult += " with args [";
		
		for ( int index = 0; index < iNArgs; ++ index )
		{
			if ( index > 0 )
			{
				szResult += ", ";
			}
			szResult += m_args[ index ];
		}
		
		szResult += "]";
		
		return szResult;
	}
}
