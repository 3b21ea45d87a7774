/*
 * Singleton for the app's files: it reads, writes, moves, deletes and unzips files below the
 * context's files directory, and it reads assets. init must run first, because every relative path
 * is resolved against the filesDir it stores and readAsset uses the stored context. Errors come
 * back as false or null rather than exceptions, so callers check the result of each call.
 */
package jp.selvedex.avsoft.android.controlapp.common.File;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the app. Paths are relative to the files dir unless named absolute, and two-name
 * arguments are always (file name, folder).
 */
public class FileManager
{
  private static FileManager instance = null;

  private Context context = null;

  /**
   * Null until init runs; every relative path is resolved against it.
   */
  private File filesDir = null;

  public static FileManager getInstance()
  {
    if (instance == null) {
      instance = new FileManager();
    }
    return instance;
  }

  public void init(Context context)
  {
    this.context = context;
    this.filesDir = context.getFilesDir();
  }

  /**
   * Keeps the context, so init need not run again.
   */
  public void release()
  {
  }

  /**
   * Moves fromAbsDir/name to toAbsDir/name.
   */
  public boolean directMoveFile(String name, String fromAbsDir, String toAbsDir)
  {
    // Both directories are absolute. renameTo returns false instead of throwing when the move
    // fails, and toAbsDir is not created here.
    return new File(fromAbsDir, name).renameTo(new File(toAbsDir, name));
  }

  /**
   * Deletes the folder with all it holds; an absent folder is no error.
   */
  public void deleteDirectory(String relDir)
  {
    deleteRecursive(new File(this.filesDir, relDir));
  }

  /**
   * Children go first because File.delete fails on a non-empty folder. listFiles returns null for
   * a plain file or a missing path, which ends the recursion there.
   */
  private static void deleteRecursive(File file)
  {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursive(child);
      }
    }
    file.delete();
  }

  /**
   * Returns null when the asset is missing.
   */
  public byte[] readAsset(String fileName, String assetDir)
  {
    try {
      return readStream(this.context.getAssets().open(assetDir + "/" + fileName));
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Creates the folder first.
   */
  public boolean saveFile(byte[] data, String fileName, String relDir)
  {
    try {
      // getFile creates relDir before the stream opens, and an existing file is overwritten from
      // the start.
      FileOutputStream out = new FileOutputStream(getFile(fileName, relDir));
      out.write(data);
      out.close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Extracts relDir/zipName into relDir, keeping the entry paths.
   */
  public boolean unzip(String zipName, String relDir)
  {
    File dir = new File(this.filesDir, relDir);
    // One 32 KiB buffer is reused for every entry.
    byte[] buffer = new byte[32 * 1024];
    try {
      ZipInputStream in = new ZipInputStream(new FileInputStream(new File(dir, zipName)));
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        File target = new File(dir, entry.getName());
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        // A file entry may come before its folder entry, or without one, so each file creates its
        // own parent folders.
        target.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(target);
        int length;
        // ZipInputStream.read returns -1 at the end of the current entry. That ends this copy and
        // lets getNextEntry move on to the next entry.
        while ((length = in.read(buffer)) > 0) {
          out.write(buffer, 0, length);
        }
        out.close();
      }
      in.close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public boolean deleteFile(String fileName, String relDir)
  {
    return new File(new File(this.filesDir, relDir), fileName).delete();
  }

  /**
   * A null name is no file.
   */
  public boolean isFile(String fileName, String relDir)
  {
    return (fileName != null) && new File(new File(this.filesDir, relDir), fileName).isFile();
  }

  /**
   * Returns null when the file cannot be read.
   */
  public byte[] readFile(String fileName, String relDir)
  {
    try {
      return readStream(new FileInputStream(new File(new File(this.filesDir, relDir), fileName)));
    } catch (IOException e) {
      return null;
    }
  }

  private static byte[] readStream(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[32 * 1024];
    int length;
    // Everything is collected in memory, and the stream is closed only after a complete read.
    while ((length = in.read(buffer)) > 0) {
      out.write(buffer, 0, length);
    }
    in.close();
    return out.toByteArray();
  }

  /**
   * Creates the folder, as DOWNLOAD is deleted at every boot and downloads write into it.
   */
  public File getFile(String fileName, String relDir)
  {
    File dir = new File(this.filesDir, relDir);
    dir.mkdirs();
    return new File(dir, fileName);
  }

  public boolean isDirectory(String relPath)
  {
    return new File(this.filesDir, relPath).isDirectory();
  }

  /**
   * Moves fromRelDir/name to toRelDir/name, creating toRelDir.
   */
  public boolean moveFile(String name, String fromRelDir, String toRelDir)
  {
    // getFile creates toRelDir first, so only the source has to exist; renameTo reports any
    // failure as false.
    return new File(new File(this.filesDir, fromRelDir), name).renameTo(getFile(name, toRelDir));
  }

  /**
   * A file:// URL that a WebView can load.
   */
  public String getContentUri(String relPath)
  {
    // The absolute path starts with '/', so the result has the three slashes a file URL needs.
    return "file://" + new File(this.filesDir, relPath).getAbsolutePath();
  }
}
