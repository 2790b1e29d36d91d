/*
 * Keeps a Swing JTree in step with an annotation hierarchy and with the shared GUI model. Row 0 is
 * a plain label node, and each node below it wraps one annotation in a NodeAnnotation. Selecting a
 * node reports its annotation to the model through setAnnotation, while model events from other
 * sources arrive in notify and rebuild, trim or reselect parts of the tree. run rebuilds the whole
 * model from the stored root annotation, so a root set by setRootAnn is shown only after run.
 */
package oracle.ord.media.annotator.gui;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;

/**
 * The AnnotatorAnnTree panel manages the display of an annotation tree.
 */
public class AnnotatorAnnTree 
  implements Runnable, AnnotatorGUIConstants, AnnotatorGUIModelListener 
{
  /*
   * ------------------------
   * ---- Listeners --------
   */  
  
  private class AnnotationTreeSelectionListener 
    implements TreeSelectionListener
  {    
    AnnotationTreeSelectionListener()
    {  
    }
     
    /**
     * Maps the newly selected path to its annotation and reports it to the model. When the label
     * root is selected, its user object is a String, so the cast in getNodeAnnotation throws and
     * the previous lead path is selected again, which fires this listener once more. A null path,
     * as when the selection is cleared, yields null and nothing is reported.
     */
    private void setSelectedAnnotation( TreePath tpActive, TreePath tpInactive )
    {
      NodeAnnotation na = null; 
      try
      {
        na = getNodeAnnotation(tpActive); 
      }
      catch( ClassCastException cce )
      {
        /* Root is selected; 
         * restore the previous selection instead
         */ 
        m_treeAnn.setSelectionPath( tpInactive ); 
        return; 
      }

      if( na != null )
        setAnnotation( na.getAnnotation() ); 
    }
        
    public void valueChanged( TreeSelectionEvent tse )
    {
      TreePath tpActive = m_treeAnn.getSelectionPath();
      setSelectedAnnotation( tpActive, tse.getOldLeadSelectionPath() );
    } // end valueChanged()  

  } // end AnnotationTreeselectionListener
  
  private class AnnotationTreeWillExpandListener 
    implements TreeWillExpandListener
  {
      
    AnnotationTreeWillExpandListener()
    {
    }
    
    /**
     * Row 0 is the label root, so vetoing its collapse keeps the annotation nodes from being
     * hidden all at once; deeper nodes collapse normally.
     */
    public void treeWillCollapse( TreeExpansionEvent tee )
                                  throws ExpandVetoException 
    {
      TreePath tp = tee.getPath(); 
      int iRow = m_treeAnn.getRowForPath( tp ); 
      if( iRow == 0 ) 
        throw new ExpandVetoException( tee );  
    }
    
    public void treeWillExpand( TreeExpansionEvent tee )
                                throws ExpandVetoException
    {
    }  
  } // end AnnotationTreeWillExpandListener 

  /*
   * -------------------------
   * ------ Members ---------- 
   */ 
  
  // Main tree model 
  DefaultTreeModel m_dtmMain;
  JTree            m_treeAnn;
  /**
   * Holds the root annotation as of the last run, not the node currently selected.
   */
  Annotation m_annCurr; 
  Annotation m_annRoot;
  private AnnotatorGUIModel m_model;
  
  
  public AnnotatorAnnTree( AnnotatorGUIModel model )
  {
    m_model = model;
    m_annCurr = null;
    // Create Tree view 
    DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Annotation Tree View" ); 
    m_dtmMain = new DefaultTreeModel( root ); 
    m_treeAnn = new JTree( m_dtmMain );
    m_treeAnn.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
    m_treeAnn.addTreeSelectionListener( new AnnotationTreeSelectionListener() );
    m_treeAnn.addTreeWillExpandListener( new AnnotationTreeWillExpandListener() );

  } // end constructor 


  public Annotation getAnnotation()
  {
    return m_annCurr; 
  }
  
  /**
   * Tree node user object wrapping an Annotation 
   */ 
  protected class NodeAnnotation 
  {
    private Annotation m_annInst; 
    
    public NodeAnnotation( Annotation annotation )
    {
      m_annInst = annotation; 
    }
    
    public Annotation getAnnotation()
    {
      return m_annInst; 
    }
    
    public String toString()
    {
      if( m_annInst == null ) 
        return "Unknown Annotation Name"; 
      return m_annInst.getName(); 
    }
  } // end NodeAnnotation
  
  /**
   * Returns null for a null path. A last node whose user object is not a NodeAnnotation, such as
   * the String label of the root, raises ClassCastException, which the selection listener relies
   * on.
   */
  private NodeAnnotation getNodeAnnotation( TreePath tpAnn )
                                            throws ClassCastException
  {
    if( tpAnn == null )
      return null; 
    
    Object obj = null; 
    DefaultMutableTreeNode node = 
      (DefaultMutableTreeNode) tpAnn.getLastPathComponent();
      
    obj = node.getUserObject(); 
    
    return( (NodeAnnotation) obj);
  }
  
  public  Annotation        getRootAnnotation()
  {
    return m_annRoot; 
  }
  
  public JTree getTree()
  {
    return m_treeAnn; 
  }
  
  /**
   * The event ID keeps the kind of object in its low 16 bits and the action in its high 16 bits;
   * only annotation events are handled. ALTER selects the node of the given annotation and
   * rebuilds its children only when that node really became the selection. REMOVE drops the
   * selected node, and NEW rebuilds the whole tree around the given root.
   */
  public void notify( AnnotatorGUIModelEvent event )
  {
    Object  source      = event.getSource(); 
    
    if( source.equals( this ) )
      return; 
      
    int id = event.getID(); 
    switch( id & 0xffff )
    {
    case ANNOTATION:
      switch( id & 0xffff0000 )
      {
      case ALTER:
        Annotation  annotation = (Annotation) event.getArg( 0 );
        selectNode( annotation ); 
        TreePath tpSel = m_treeAnn.getSelectionPath();
        Object objSel = ( tpSel == null ) ? null :
          ((DefaultMutableTreeNode) tpSel.getLastPathComponent()).getUserObject();
        if( objSel instanceof NodeAnnotation &&
            ((NodeAnnotation) objSel).getAnnotation().equals( annotation ) )
          populate( annotation );
      break; 
      
      case REMOVE:
        removeAnnotation(); 
      break; 
      
      case NEW:
        annotation = (Annotation) event.getArg( 0 );
        replaceTree( annotation ); 
      break; 
      }
    break; 
    
    default: 
    break; 
    }
  }

  /**
   * Refills the selected node from ann, then selects the rows that were selected beforehand again.
   */
  public void populate( Annotation ann ) 
  {
    int[] aiActiveRows = m_treeAnn.getSelectionRows();
    populate( ann, false ); 
    m_treeAnn.updateUI();
    m_treeAnn.setSelectionRows( aiActiveRows ); 
  }
  
  public void populate( Annotation ann, DefaultMutableTreeNode root ) 
  {
    populate( ann, root, true ); 
  }
  /**
   * With selectAnnotation true a new node wrapping ann is added under root; with false root itself
   * stands for ann and only its sub-annotations go under it. Each sub-annotation is added through
   * the two-argument overload, which always adds a node. For example, A with children B and C,
   * where C has child D, gives root→A→{B, C→D} with true and root→{B, C→D} with false.
   */
  public void populate( Annotation ann, 
                        DefaultMutableTreeNode  root, 
                        boolean selectAnnotation ) 
  {
  
    Annotation  subAnn  = null;
    
    NodeAnnotation  annNode = new NodeAnnotation( ann );
    DefaultMutableTreeNode nodeChild = new DefaultMutableTreeNode( annNode );
    if( selectAnnotation )
      root.add( nodeChild );
    else
      nodeChild = root; 
    
    Enumeration subAnnEnum = ann.getSubAnnotations(); 
    
    while( subAnnEnum.hasMoreElements() )
    {
      subAnn = (Annotation) subAnnEnum.nextElement();
      populate( subAnn, nodeChild );
    }
  }

  /**
   * Clears the selected node's children and refills them from ann; passing false reuses that node
   * for ann instead of nesting a second node for it.
   */
  public void populate( Annotation ann, boolean addToModel ) 
  {
    TreePath tp = m_treeAnn.getSelectionPath(); 
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tp.getPathComponent( tp.getPathCount()-1 ); /* Grab the last item */
    root.removeAllChildren(); 
    populate( ann, root, addToModel ); 
  }
  
  /*
   * -- removeAnnotation ------------------------------------------------------
   */
  /**
   * This method removes an annotation form the user interface.
   */
  private void removeAnnotation()
  {
    TreePath  tpPrime = null; 
    TreePath  tp  = m_treeAnn.getSelectionPath();
    
    if( tp == null )
      return; 
    
    m_treeAnn.getSelectionRows(); 
    
    DefaultMutableTreeNode node = 
      (DefaultMutableTreeNode) tp.getLastPathComponent(); 
      
    DefaultMutableTreeNode parent = 
      (DefaultMutableTreeNode) node.getParent(); 
      
    // DefaultMutableTreeNode.remove changes the nodes without firing tree model events, so
    // updateUI below is what makes the view show the change.
    parent.remove( node );
     
    tpPrime = tp.getParentPath();  // Reset selection 
     
    m_treeAnn.updateUI(); 
    // Selecting the parent fires the selection listener, so the model is told about the parent's
    // annotation.
    m_treeAnn.setSelectionPath( tpPrime ); 
  }

  private void replaceTree( Annotation annRoot )
  {
    /*
     * Create new root, create new tree structure, repopulate, paint
     */ 
    m_annRoot = annRoot; 
    run(); 
  }
  
  /**
   * Swaps in a fresh model holding only the label root and, when a root annotation is set, adds
   * its whole hierarchy below it. Expanding row 0 shows the root annotation as row 1, and
   * selecting it fires the selection listener, making it the model's current annotation. With a
   * null root only the label is shown.
   */
  public void run()
  {
    m_annCurr = m_annRoot; 
    DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Annotation Tree View" ); 
    DefaultTreeModel model = new DefaultTreeModel( root ); 
    m_treeAnn.setModel( model ); 

    if( m_annRoot != null )
    {
      populate( m_annRoot, root );
      m_treeAnn.expandRow(0);
      m_treeAnn.setSelectionRow( 1 ); 
    }
    
    // Repaint the tree 
    m_treeAnn.repaint(); 
  }
  
  /**
   * Selecting the match fires the selection listener; when no node matches, the selection stays as
   * it was.
   */
  private void selectNode( Annotation ann )
  {
    NodeAnnotation  node = null; 
    
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_treeAnn.getModel().getRoot();
    Enumeration nodeEnum = root.preorderEnumeration();
    
    while( nodeEnum.hasMoreElements() )
    {
      DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) nodeEnum.nextElement();
      Object obj = dmtn.getUserObject();
      
      // Nodes whose user object is not a NodeAnnotation (the root label) are skipped.
      if( !( obj instanceof NodeAnnotation ) )
        continue; 
      node = (NodeAnnotation) obj;
      
      // All nodes of the model are searched, so an annotation inside a collapsed branch is
      // also selected.
      if( node.getAnnotation().equals( ann ) )
      {
        m_treeAnn.setSelectionPath( new TreePath( dmtn.getPath() ) );
        return; 
      }  
    }

  }
  
  public void setAnnotation( Annotation annotation )
  {               
    m_model.setAnnotation( this, annotation );  
  }
  
  public void  setRootAnn( Annotation annot )
  {
    m_annRoot = annot; 
  }
  
 
  
}
