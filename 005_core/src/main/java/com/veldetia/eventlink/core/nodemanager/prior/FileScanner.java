/*
 * Finds a line containing a substring in a text file, either the first one at or after a character
 * offset or one read from chunks before it, and packs that line with a bounded number of
 * neighbouring lines into an ORIStruct. findNext reads forward once, keeping a sliding window of
 * preceding lines in the shared rows list. findPrevious rereads the file from points that move
 * further before the offset until a match has enough lines ahead of it. Both count each line's
 * characters plus one for its terminator to derive the reported offsets, and return empty content
 * with zero offsets when nothing matches.
 */
package com.veldetia.eventlink.core.nodemanager.prior;

import com.veldetia.eventlink.core.common.misc.StreamHandler;
import com.veldetia.eventlink.core.nodemanager.ori.ORIStruct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Returns string from log-file and number of lines before and after match.
 * 
 */
public class FileScanner {
    
    /**
     * Log-file.
     */
    private File file;
    
    /**
     * Cache list for storing rows.
     */
    private List<String> rows = new LinkedList<String>();
    
    /**
     * Constructor.
     * @param file log-file
     */
    public FileScanner(File file) {
        this.file = file;
    }
    
    /**
     * Method for searching next.
     * @param match match string
     * @param offset offset
     * @param linesBefore number of lines before
     * @param linesAfter number of lines after
     * @param ignoreCase case insensitivity
     * @return a string from log-file and number of lines before and after match
     */
    public ORIStruct findNext(String match, long offset, int linesBefore, int linesAfter, boolean ignoreCase) {
        String resultString = new String();
        String before = "0";
        String after = "0";
        boolean lineFound = false;
        // Counts down the lines still wanted after the match; once it is 0, the next line read
        // ends the search.
        int afterLines = linesAfter;
        int matchLine = 0;
        long totalContentLength = 0;
        String casedMatch = match;
        if (ignoreCase) {
            casedMatch = casedMatch.toLowerCase();
        }

        // rows is an instance field that both searches clear and refill, so one FileScanner must
        // not run two searches at once.
        rows.clear();
        int i = 0;
        // Seeding linesBefore empty strings lets the non-matching branch add one row and drop the
        // oldest, keeping exactly linesBefore rows ahead of a match; with linesBefore 0 the window
        // stays empty.
        while (i < linesBefore) {
            rows.add("");
            i++;
        }
        
        // Read through file to find match string.
        String line;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            StreamHandler sth = new StreamHandler(is);
            sth.skip(offset);
            
            // The reader is wrapped around the stream after the skip call, so line reading starts
            // wherever the skip left it, possibly mid-line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                String casedLine = line;
                if (ignoreCase) {
                    casedLine = casedLine.toLowerCase();
                }
                if (lineFound) {
                    if (afterLines == 0) {
                        break;
                    }
                    rows.add(line);
                    // totalContentLength covers every line read from offset to the last kept line,
                    // including lines that have left the window, so offset plus this total is the
                    // end of the returned content.
                    totalContentLength += line.length() + 1;
                    afterLines--;
                } else if (casedLine.indexOf(casedMatch) != -1) {
                    lineFound = true;
                    rows.add(line);
                    totalContentLength += line.length() + 1;
                    // The match's index in rows equals the number of window lines kept before it.
                    matchLine = rows.size() - 1;
                } else {
                    rows.add(line);
                    totalContentLength += line.length() + 1;
                    rows.remove(0);
                }
            }
        } catch (IOException ex) {
            // On a read error the result is still built from whatever rows were gathered.
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        int lineCount = 0;
        long matchStartOffset = 0;
        long matchEndOffset = 0;
        long contentLength = 0;
        long endOffset = 0;
        long startOffset = 0;
        if (lineFound) {
            for (i = 0; i < rows.size(); i++) {
                line = rows.get(i);
                if (i == matchLine) {
                    if (resultString.length() > 0) {
                        matchStartOffset = resultString.length();
                    }
                }
                // Empty rows before the match are skipped, which drops the padding and also
                // genuine blank lines; rows from the match onward are always kept.
                if ((line.length() != 0) || (i >= matchLine)) {
                    resultString = resultString + line + "\n";
                    lineCount++;
                }
                if (i == matchLine) {
                    matchEndOffset = resultString.length();
                }
            }
            // after is the number of following lines actually collected, fewer than linesAfter if
            // the file ends first; before is the remaining lines minus the match itself.
            after = "" + (linesAfter - afterLines);
            before = "" + ((lineCount - (linesAfter - afterLines)) - 1);
            contentLength = resultString.length();
            endOffset = offset + totalContentLength;
            // Example: offset 100, linesBefore 1, linesAfter 1, lines "a", "bb" (match), "c" give
            // content "a\nbb\nc\n", total 7, endOffset 107, startOffset 100, match offsets 102 to
            // 105.
            startOffset = endOffset - contentLength;
        }
        
        // Create ORI struct
        ORIStruct toBeReturned = new ORIStruct();
        toBeReturned.setString("content", resultString);
        toBeReturned.setString("contentlength", "" + resultString.length());
        toBeReturned.setString("linesafter", after);
        toBeReturned.setString("linesbefore", before);
        toBeReturned.setString("match", match);
        toBeReturned.setString("ignorecase", ignoreCase ? "1" : "0");
        toBeReturned.setString("offsetend", "" + endOffset);
        toBeReturned.setString("offsetstart", "" + startOffset);
        toBeReturned.setString("offsetmatchend", "" + (startOffset + matchEndOffset));
        toBeReturned.setString("offsetmatchstart", "" + (startOffset + matchStartOffset));
        return toBeReturned;
    }
    
    /**
     * Method for searching previous.
     * @param match match string
     * @param offset offset
     * @param linesBefore number of lines before
     * @param linesAfter number of lines after
     * @param ignoreCase case insensitivity
     * @return a string from log-file and number of lines before and after match
     */
    public ORIStruct findPrevious(String match, long offset, int linesBefore, int linesAfter, boolean ignoreCase) {
        String resultString = new String();
        String before = "0";
        String after = "0";
        boolean lineFound = false;
        int matchLine = 0;
        int afterLines = 0;
        // The distance read back from the offset starts at 10000 characters and doubles on each
        // retry.
        long chunk = 10000;
        long offsetValue = offset;
        String casedMatch = match;
        if (ignoreCase) {
            casedMatch = casedMatch.toLowerCase();
        }
        
        InputStream is = null;
        try {
            while (!lineFound && offsetValue > 0) {
                int bytesRead = 0;
                // Clamping keeps offsetValue at 0 or above, e.g. offset 4000 makes the chunk 4000
                // and reads from the file start.
                if (chunk > offsetValue) {
                    chunk = offsetValue;
                }
                offsetValue -= chunk;
                if (offsetValue < 0) {
                    offsetValue = 0;
                }
                
                // Read through file to find match string.
                String line;
                is = new FileInputStream(file);
                StreamHandler sth = new StreamHandler(is);
                sth.skip(offsetValue);
                
                // Add rows to cache list.
                rows.clear();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                    // bytesRead sums line lengths without terminators and measures how far reading
                    // has moved into the chunk.
                    bytesRead += line.length();
                    String casedLine = line;
                    if (ignoreCase) {
                        casedLine = casedLine.toLowerCase();
                    }
                    // A match counts only while the lines through it stay under the chunk size; a
                    // later match replaces an earlier one, so matchLine ends on the last match in
                    // the chunk, and its after-line count restarts.
                    if ((casedLine.indexOf(casedMatch) != -1) && bytesRead < chunk) {
                        lineFound = true;
                        rows.add(line);
                        matchLine = rows.size() - 1;
                        afterLines = 0;
                        continue;
                    }
                    if (lineFound) {
                        rows.add(line);
                        afterLines++;
                        // After a match, reading continues past the chunk end only until
                        // linesAfter following lines are held.
                        if (bytesRead > chunk && afterLines >= linesAfter) {
                            break;
                        }
                    } else {
                        rows.add(line);
                        if (bytesRead > chunk) {
                            break;
                        }
                    }
                    
                }
                is.close();
                // Too few lines before the match triggers a wider pass: with offset 25000 the
                // first pass reads from 15000; if only one row precedes the match and linesBefore
                // is 3, the next pass uses chunk 20000 and reads from 5000.
                if (lineFound && matchLine < linesBefore && offsetValue > 0) {
                    lineFound = false;
                    offsetValue += chunk;
                    chunk *= 2;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        int lineCount = 0;
        // When fewer rows precede the match than requested, the window starts at the first row.
        int startIndex = matchLine - linesBefore;
        if (startIndex < 0) {
            startIndex = 0;
            linesBefore = matchLine + 1;
        }
        long matchStartOffset = 0;
        long matchEndOffset = 0;
        long totalContentLength = 0;
        long contentLength = 0;
        long bytesBefore = 0;
        long endOffset = 0;
        long startOffset = 0;
        if (lineFound) {
            for (int i = 0; i < rows.size(); i++) {
                String line = rows.get(i);
                if (i == matchLine) {
                    if (totalContentLength > 0) {
                        matchStartOffset = totalContentLength;
                    }
                }
                // This total runs from rows[0], which sits at offsetValue, and includes rows
                // before startIndex, so the match offsets are relative to offsetValue.
                totalContentLength += line.length() + 1;
                if (i == matchLine) {
                    matchEndOffset = totalContentLength;
                }
                if (i >= startIndex) {
                    resultString = resultString + line + "\n";
                    lineCount++;
                    // Stops once the match and its requested lines on both sides are collected.
                    if (lineCount >= linesBefore + linesAfter + 1) {
                        break;
                    }
                } else {
                    bytesBefore += line.length();
                }
            }
            after = "" + (lineCount - (linesBefore + 1));
            before = "" + linesBefore;
            contentLength = resultString.length();
            endOffset = offsetValue + totalContentLength;
            // Example: rows "x", "yy", "m" (match), "z" at offsetValue 500, one line each side:
            // content "yy\nm\nz\n" (7), total 9, endOffset 509, startOffset 502, match 505 to 507.
            startOffset = endOffset - contentLength;
        }
        
        // Create ORI struct
        ORIStruct toBeReturned = new ORIStruct();
        toBeReturned.setString("content", resultString);
        toBeReturned.setString("contentlength", "" + contentLength);
        toBeReturned.setString("linesafter", after);
        toBeReturned.setString("linesbefore", before);
        toBeReturned.setString("match", match);
        toBeReturned.setString("ignorecase", ignoreCase ? "1" : "0");
        toBeReturned.setString("offsetend", "" + endOffset);
        toBeReturned.setString("offsetstart", "" + startOffset);
        toBeReturned.setString("offsetmatchend", "" + (offsetValue + matchEndOffset));
        toBeReturned.setString("offsetmatchstart", "" + (offsetValue + matchStartOffset));
        return toBeReturned;
    }
}
