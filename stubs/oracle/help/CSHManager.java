/*
 * Stand-in for the vendor's help viewer (oracle.help.CSHManager): the context-sensitive help
 * manager over a Help. It hands on to Help, which hands on to JavaHelp.
 */
package oracle.help;

import oracle.help.library.helpset.HelpSet;

public class CSHManager
{
  private Help m_help;

  public CSHManager(Help help)
  {
    m_help = help;
  }

  /** Adds the book to the help system; every book added is shown in the navigator. */
  public void addBook(HelpSet book, boolean merge)
  {
    m_help.addBook(book);
  }

  public void showNavigatorWindow()
  {
    m_help.showNavigatorWindow();
  }
}
