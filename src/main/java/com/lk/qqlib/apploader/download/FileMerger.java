/*
 * Joins part files end to end, in list order, into one destination file. mergeFiles first opens
 * every part, so a missing part stops the merge before any data is copied. It then streams all
 * parts through one SequenceInputStream into the destination's channel. The cancelled flag is
 * checked between buffer writes and makes the result false.
 */
package com.lk.qqlib.apploader.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class FileMerger {
    /**
     * Set from outside to stop a running merge; nothing here resets it, so once set every later
     * merge by this instance returns false.
     */
    protected boolean cancelled;

    public FileMerger() {
    }

    // Concatenates the part files into destFilePath; false if a part is missing, an I/O error occurs or the merge is cancelled.
    protected boolean mergeFiles(String destFilePath, List<String> partFilePaths) {
        File destFile = new File(destFilePath);
        FileChannel destinationChannel = null;
        FileOutputStream destinationStream = null;

        boolean merged;
        try {
            if (!destFile.exists()) {
                destFile.createNewFile();
            }

            // The non-append stream truncates an existing destination, so a merge that stops early
            // leaves it partly written or empty.
            destinationStream = new FileOutputStream(destFilePath);
            destinationChannel = destinationStream.getChannel();
            List<FileInputStream> listFileInput = new LinkedList<>();
            Iterator<String> it = partFilePaths.iterator();

            while(true) {
                if (!it.hasNext()) {
                    // An empty part list gives an empty destination and a result of true.
                    Enumeration<FileInputStream> en = Collections.enumeration(listFileInput);
                    SequenceInputStream src = new SequenceInputStream(en);
                    ReadableByteChannel sourceChannel = Channels.newChannel(src);
                    ByteBuffer buf = ByteBuffer.allocate(8196);
                    // flip exposes the bytes just read, and compact keeps any bytes the channel
                    // did not write for the next round.
                    while(sourceChannel.read(buf) != -1 && !this.cancelled) {
                        ((Buffer) buf).flip();
                        destinationChannel.write(buf);
                        buf.compact();
                    }

                    sourceChannel.close();
                    // Closing the sequence stream also closes the part streams it still holds.
                    src.close();
                    merged = !this.cancelled;
                    break;
                }

                String filePath = it.next();
                File subFile = new File(filePath);
                // A missing part closes the streams opened so far and returns false with nothing
                // copied.
                if (!subFile.exists()) {
                    Iterator<FileInputStream> openStreams = listFileInput.iterator();

                    while(openStreams.hasNext()) {
                        FileInputStream fis = openStreams.next();
                        fis.close();
                    }

                    listFileInput.clear();
                    merged = false;
                    break;
                }

                listFileInput.add(new FileInputStream(filePath));
            }
        } catch (IOException e) {
            e.printStackTrace();

            merged = false;
        } finally {
            try {
                if (destinationChannel != null) {
                    destinationChannel.close();
                }

                if (destinationStream != null) {
                    destinationStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return merged;
    }

}
