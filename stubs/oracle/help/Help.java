/*
 * Stand-in for the vendor's help viewer (oracle.help.Help): the help system that the books
 * are added to and whose navigator window shows them. It hands on to JavaHelp.
 */
package oracle.help;

import javax.help.HelpBroker;

import oracle.help.library.helpset.HelpSet;

public class Help
{
  private javax.help.HelpSet m_hsMaster = null;
  private HelpBroker m_broker = null;

  public Help()
  {
  }

  /** Adds the book (the annotator adds one). */
  void addBook(HelpSet book)
  {
    // Replaces any earlier book, unlike the vendor's Help, which keeps every book added.
    m_hsMaster = book.getJavaHelpSet();
  }

  /** Opens the navigator window (contents and topic pages) of the books added. */
  void showNavigatorWindow()
  {
    if (m_hsMaster == null)
      throw new IllegalStateException("No help book has been added.");
    if (m_broker == null)
      m_broker = m_hsMaster.createHelpBroker();
    m_broker.setDisplayed(true);
  }
}
