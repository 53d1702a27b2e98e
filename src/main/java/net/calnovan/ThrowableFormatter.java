/*
 * Renders a throwable's cause chain as text, starting with the deepest cause and following it with
 * each wrapping throwable under a " Caused by: " prefix, ending with the one passed in. Each
 * throwable lists only its own stack frames, minus those it shares at the tail with its wrapper,
 * while the outermost throwable keeps its full list.
 */
package net.calnovan;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ThrowableFormatter {
   private static final String LINE_SEPARATOR = System.getProperty("line.separator");

   public static String formatChain(Throwable throwable) {
      List<Throwable> chain = new ArrayList<>();

      // The contains check stops at a cause seen before, so a cyclic chain ends instead of
      // looping; the argument must be non-null, since an empty list makes the get below throw.
      while(throwable != null && !chain.contains(throwable)) {
         chain.add(throwable);
         throwable = throwable.getCause();
      }

      int index = chain.size();
      List<String> lines = new ArrayList<>();
      int last = index - 1;
      List<String> frames = getStackLines(chain.get(last));

      while(--index >= 0) {
         List<String> nextFrames;
         if (index != 0) {
            nextFrames = getStackLines(chain.get(index - 1));
            removeCommonFrames(frames, nextFrames);
         } else {
            nextFrames = frames;
         }

         if (index == last) {
            lines.add(chain.get(index).toString());
         } else {
            lines.add(" Caused by: " + chain.get(index).toString());
         }

         lines.addAll(frames);
         frames = nextFrames;
      }

      StringBuilder builder = new StringBuilder();

      for (String line : lines) {
         builder.append(line);
         builder.append(LINE_SEPARATOR);
      }

      return builder.toString();
   }

   // Collects the first contiguous block of "at ..." lines of the printed stack trace.
   private static List<String> getStackLines(Throwable throwable) {
      StringWriter writer = new StringWriter();
      throwable.printStackTrace(new PrintWriter(writer, true));
      StringTokenizer tokenizer = new StringTokenizer(writer.toString(), LINE_SEPARATOR);
      List<String> lines = new ArrayList<>();
      boolean inFrames = false;

      while(tokenizer.hasMoreTokens()) {
         String line = tokenizer.nextToken();
         int atIndex = line.indexOf("at");
         // A line is a frame when only whitespace precedes its first "at", as in a tab followed by
         // "at Foo.bar(Foo.java:10)".
         if (atIndex != -1 && line.substring(0, atIndex).trim().isEmpty()) {
            lines.add(line);
            inFrames = true;
         } else if (inFrames) {
            break;
         }
      }

      return lines;
   }

   // Walks both lists from the end and drops frames of the first list that equal the frame at the same position in the second.
   private static void removeCommonFrames(List<String> frames, List<String> otherFrames) {
      // Example: frames [a, b, c] against [x, c] removes c, keeps b because it differs from x,
      // then stops as the shorter list runs out, leaving [a, b].
      int frameIndex = frames.size() - 1;

      int otherIndex;
      for(otherIndex = otherFrames.size() - 1; frameIndex >= 0 && otherIndex >= 0; --otherIndex) {
         String frame = frames.get(frameIndex);
         String otherFrame = otherFrames.get(otherIndex);
         if (frame.equals(otherFrame)) {
            frames.remove(frameIndex);
         }

         --frameIndex;
      }

   }
}
