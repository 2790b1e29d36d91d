package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * Base class for wizard steps. The wizard calls jpInit once, then beforePanel when the step is
 * entered and afterPanel when it is left.
 */
public abstract class WizardPanel extends JPanel
{
  protected JLabel m_jlLastLine;
  protected AnnotatorDBWizard m_dbWizard;

  protected WizardPanel( AnnotatorDBWizard wiz )
  {
    m_dbWizard = wiz;
  }

  protected JPanel addHeader( String szTitle, String szInstruction,
    String szQuestion, JRadioButton jrbYes, JRadioButton jrbNo,
    ActionListener alYes, ActionListener alNo )
  {
    return new WizardHeader( this, szTitle, szInstruction, szQuestion, jrbYes,
      jrbNo, alYes, alNo );
  }

  /**
   * Called before moving off the panel to store its state in the wizard.
   */
  protected abstract void afterPanel() throws Exception;

  /**
   * This function is called before coming to each new panel to set up
   * default state.
   */
  protected abstract void beforePanel() throws Exception;

  /**
   * Finish is allowed by default; subclasses can override this.
   */
  public boolean isFinishEnabled()
  {
    return true;
  }

  public abstract void jpInit() throws Exception;

  /**
   * Build up a panel containing the text in the string, with one line per
   * line terminator character '\n' found within the string.
   */
  protected JPanel multiLabel( String szText )
  {
    // A single column of labels with any number of rows. Because the text is split with a
    // tokenizer, empty lines between consecutive newlines are dropped.
    Container jpInstructions = new JPanel( new GridLayout( 0, 1 ) );

    StringTokenizer st = new StringTokenizer( szText, "\n" );
    JLabel jlDisplay;
    String szLine;
    while ( st.hasMoreElements() )
    {
      // The four leading spaces give each line a small indent.
      szLine = new StringBuffer( "    " ).append( st.nextToken() ).toString();
      jlDisplay = new JLabel( szLine );
      jpInstructions.add( jlDisplay );
    }

    JPanel jpRet = new JPanel();
    jpRet.setLayout( new BoxLayout( jpRet, BoxLayout.Y_AXIS ) );
    jpRet.add( jpInstructions );
    jpRet.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );

    return jpRet;
  }

  /**
   * Given a question string ( which should be a question that could be
   * answered yes or no ) and two RadioButtons, one corresponding to a
   * Yes answer and one corresponding to a No answer, build a JPanel that
   * contains the question and the two radio buttons, with each radio button
   * having an action listener corresponding to the supplied ActionListeners.
   */
  protected JPanel questionPanel( String szQuestion, JRadioButton jrbYes,
    JRadioButton jrbNo, ActionListener alYes, ActionListener alNo )
  {
    JPanel jpRet = new JPanel();
    jpRet.setLayout( new FlowLayout() );
    JLabel jlDisplay = new JLabel( new StringBuffer( "    " )
      .append( szQuestion ).toString() );

    Container jpRadioButtons = new JPanel( new GridLayout( 1, 0 ) );
    // A listener is added on every call, so reusing the same buttons would attach duplicate
    // listeners.
    jrbYes.addActionListener( alYes );
    jrbNo.addActionListener( alNo );
    ButtonGroup bgGroup = new ButtonGroup();

    bgGroup.add( jrbYes );
    bgGroup.add( jrbNo );
    jpRadioButtons.add( jrbYes );
    jpRadioButtons.add( jrbNo );
    jpRet.add( jlDisplay );
    jpRet.add( jpRadioButtons );

    return jpRet;
  }

  /**
   * Titled, etched panel holding the instructions and, optionally, the Yes/No question.
   */
  protected static class WizardHeader extends JPanel
  {
    private Border m_brEtched, m_brTitle;
    private JPanel m_jpInfo, m_jpInstruction;
    private final WizardPanel wizardPanel;

    /**
     * When a WizardPanel wants a header with a title, a set of instructions
     * and a Yes/No question, this header is placed in the panel. A null value
     * can be passed for any of the "Question" parameters in which case
     * that portion of the header is left out, for example, if a panel
     * does not ask questions but only simple instructions.
     */
    public WizardHeader( WizardPanel aWizardPanel,
      String szTitle, String szInstruction, String szQuestion,
      JRadioButton jrbYes, JRadioButton jrbNo,
      ActionListener alYes, ActionListener alNo )
    {
      super();
      wizardPanel = aWizardPanel;
      setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

      m_brEtched = BorderFactory.createEtchedBorder();
      m_brTitle = BorderFactory.createTitledBorder( m_brEtched, szTitle );
      setBorder( m_brTitle );

      m_jpInfo = wizardPanel.multiLabel( szInstruction );
      m_jpInstruction = new JPanel();
      m_jpInstruction.setLayout( new BoxLayout( m_jpInstruction,
          BoxLayout.X_AXIS ) );
      m_jpInstruction.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
      m_jpInstruction.add( m_jpInfo );
      m_jpInstruction.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );

      add( m_jpInstruction );
      if ( szQuestion != null && jrbYes != null &&
        jrbNo != null && alYes != null && alNo != null )
      {
        add( wizardPanel.questionPanel( szQuestion, jrbYes, jrbNo, alYes,
           alNo ) );
      }
    }

    public JPanel getInfoPanel()
    {
      return m_jpInfo;
    }

    public Border getTitleBorder(){
      return m_brTitle;
    }

    public void setInfoPanel( JPanel jp )
    {
      m_jpInstruction.remove( m_jpInfo );
      m_jpInfo = jp;
      m_jpInstruction.add( m_jpInfo );
    }

    /**
     * Makes a new titled border around the original etched one; m_brTitle still holds the first
     * title.
     */
    public void setTitle( String szTitle )
    {
      setBorder( BorderFactory.createTitledBorder( m_brEtched, szTitle ) );
    }
  }
}
