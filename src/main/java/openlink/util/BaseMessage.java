package openlink.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the driver's message classes: loads one resource bundle and looks up its texts.
 */
public class BaseMessage
{
  protected String msgPrefix;
  private ResourceBundle bundle;

  protected void init(String bundleName)
  {
    bundle = ResourceBundle.getBundle(bundleName);
  }

  /**
   * The text of a key; a key the bundle lacks gives the key itself.
   */
  protected String getBundle(String key)
  {
    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }
}
