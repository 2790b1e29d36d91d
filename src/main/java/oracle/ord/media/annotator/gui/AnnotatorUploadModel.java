package oracle.ord.media.annotator.gui;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
* Data model for the upload page of the wizard.
**/
public class AnnotatorUploadModel
{
  /**
   * The first two entries are the fixed "Use DBWizard" and "Separator" items; .ofm paths follow.
   */
  private Vector m_vctOFMFiles;
  private Vector m_vctListeners;
  private String m_szCurDir;

  public AnnotatorUploadModel(String szDir)
  {
    m_szCurDir = szDir;
    m_vctOFMFiles = new Vector();
    m_vctListeners = new Vector();
    // The directory is scanned only here, so setCurDir does not rescan it.
    initVector();
  }

  /**
   * Adds an OFM file and notifies all listeners.
   * 
   * @param path
   */
  public void addOFMFile(String path)
  {
    // Duplicates are not checked.
    m_vctOFMFiles.addElement(path);

    // notify all listeners
    for(Enumeration e = m_vctListeners.elements() ; e.hasMoreElements() ;)
    {
      ((AnnotatorUploadListener)e.nextElement()).notifyAdd(path);
    }
  }

  /**
   * Method addUploadListener
   * 
   * @param l
   */
  public void addUploadListener(AnnotatorUploadListener l)
  {
    m_vctListeners.addElement(l);
  }

  /**
   * Method getCurDir
   */
  public String getCurDir()
  {
    return m_szCurDir;
  }

  /**
   * Method getOFMFiles
   */
  public Enumeration getOFMFiles()
  {
    return m_vctOFMFiles.elements();
  }

  private void initVector()
  {
    m_vctOFMFiles.addElement("Use DBWizard");
    m_vctOFMFiles.addElement("Separator");

    if(m_szCurDir == null)
    {
      return;
    }

    File f = new File(m_szCurDir);

    if(!f.exists())
    {
      return;
    }

    // list() returns null when the path is not a directory or cannot be read.
    String[] list = f.list();

    if(list == null)
    {
      return;
    }

    // collect the .ofm files of the current directory
    for(int i = 0 ; i < list.length ; ++i)
    {
      if((new File(m_szCurDir + "/" + list[i])).isFile())
      {
        // With no dot, lastIndexOf gives -1 and the whole name is compared. The match is
        // case-sensitive, so "a.OFM" is skipped.
        int index = list[i].lastIndexOf('.');

        if(list[i].substring(index + 1, list[i].length()).equals("ofm"))
        {
          try
          {
            String szFullPath = f.getCanonicalPath() + "/" + list[i];

            m_vctOFMFiles.addElement(szFullPath);
          }
          catch(IOException e)
          {
            // If the canonical path fails, that file is left out.
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Removes an OFM file and notifies all listeners.
   * 
   * @param path
   */
  public void removeOFMFile(String path)
  {
    // Only the first equal entry is removed, and listeners are notified even if none matched.
    m_vctOFMFiles.removeElement(path);

    // notify all listeners
    for(Enumeration e = m_vctListeners.elements() ; e.hasMoreElements() ;)
    {
      ((AnnotatorUploadListener)e.nextElement()).notifyRemove(path);
    }
  }

  /**
   * Notifies all listeners that an OFM file was selected.
   * 
   * @param path
   */
  public void selectOFMFile(String path)
  {

    // notify all listeners
    for(Enumeration e = m_vctListeners.elements() ; e.hasMoreElements() ;)
    {
      ((AnnotatorUploadListener)e.nextElement()).notifySelect(path);
    }
  }

  /**
   * Method setCurDir
   * 
   * @param dir
   */
  public void setCurDir(String dir)
  {
    m_szCurDir = dir;
  }

}
