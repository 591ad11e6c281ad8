/*
 * Wraps a RandomAccessFile that is shared by FileHandleSink writers and FileHandleSource readers.
 * A ReentrantLock guards the closed flag and openCount, which counts the sources and sinks opened
 * here, while the file operations themselves run inside synchronized(this). close marks the handle
 * closed but closes the file only when openCount is zero. Creating sinks and flushing are allowed
 * only on a read-write handle.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

public final class FileHandle implements Closeable {
   public final RandomAccessFile file;
   public final ReentrantLock lock;
   public final boolean readWrite;
   public boolean closed;
   public int openCount;

   public FileHandle(boolean readWrite, RandomAccessFile file) {
      this.readWrite = readWrite;
      this.lock = new ReentrantLock();
      this.file = file;
   }

   public static FileHandleSink newHandle(FileHandle handle) {
      // Only read-write handles can create a FileHandleSink.
      if (handle.readWrite) {
         ReentrantLock reentrantLock = handle.lock;
         reentrantLock.lock();
         // Checking closed and raising the count under one lock keeps close from completing
         // between the two steps.
         try {
            if (handle.closed) {
               throw new IllegalStateException("closed");
            }
            handle.openCount++;
         } finally {
            reentrantLock.unlock();
         }

         return new FileHandleSink(handle);
      } else {
         CoroutineErrors.fail("file handle is read-only");
         return null;
      }
   }

   @Override
   public final void close() {
      ReentrantLock lock = this.lock;
      lock.lock();
      try {
         // A second close does nothing.
         if (closed) {
            return;
         }
         closed = true;
         // the file stays open while sources or readers still use it
         if (this.openCount != 0) {
            return;
         }
      } finally {
         lock.unlock();
      }
      // Reached only when no sources or sinks are counted as open.
      synchronized (this) {
         try {
            file.close();
         } catch (IOException e) {
            throw sneakyThrow(e);
         }
      }
   }

   public final void flush() {
      if (readWrite) {
         ReentrantLock lock = this.lock;
         lock.lock();
         try {
            if (closed) {
               throw new IllegalStateException("closed");
            }
         } finally {
            lock.unlock();
         }

         synchronized (this) {
            try {
               // Forces written data through to the storage device rather than leaving it in
               // system buffers.
               file.getFD().sync();
            } catch (IOException e) {
               throw sneakyThrow(e);
            }
         }
      } else {
         CoroutineErrors.fail("file handle is read-only");
      }
   }

   /**
    * Each reader starts at startOffset and raises openCount, so a later close leaves the file
    * open.
    */
   public final FileHandleSource openReaderAt(long startOffset) {
      ReentrantLock lock = this.lock;
      lock.lock();
      try {
         if (this.closed) {
            throw new IllegalStateException("closed");
         }
         this.openCount++;
      } finally {
         lock.unlock();
      }

      return new FileHandleSource(this, startOffset);

   }

   public final long size() throws IOException {
      ReentrantLock lock = this.lock;
      lock.lock();
      try {
         if (this.closed) {
            throw new IllegalStateException("closed");
         }
      } finally {
         lock.unlock();
      }

      // Reads the length under the object monitor so it does not interleave with other file
      // operations.
      synchronized (this) {
         return file.length();
      }
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast lets a checked IOException escape unwrapped from methods that do not
      // declare it.
      throw (T) thrown;
   }
}
