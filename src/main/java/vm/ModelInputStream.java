/*
 * Wraps an object stream and, while being constructed, reads and checks a header: a marker string,
 * a version from 7 to 12 inclusive, then a root marker string.
 */
package vm;

import java.io.InputStream;
import java.io.ObjectInputStream;

public
class ModelInputStream extends ObjectInputStream
{
  private int version;

  public ModelInputStream(InputStream in)
    throws Exception
  {
    super(in);
    int version;
    if (!readObject().equals("MadonnaModel"))
      throw new Exception("MadonnaModel header not found");
    version = readInt();
    if (version < 7 || version > 12)
      throw new Exception("Model stream version " + version + " not supported");
    if (!readObject().equals("Model"))
      throw new Exception("Root model not found");
    // The field is set only after every check passes; any failed check throws from the constructor
    // instead.
    this.version = version;
  }

  public int getVersion()
  {
    return version;
  }
}
