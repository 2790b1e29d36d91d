package oracle.cabo.tags;

public class CopyRightTag extends NameChildContainerTag
{
  public void initializeProperties()
  {
    super.initializeProperties();
    setName("copyright");
  }


}
