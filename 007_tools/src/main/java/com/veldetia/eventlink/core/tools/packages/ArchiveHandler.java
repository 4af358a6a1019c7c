package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Common representation for handling archives
 *
 */
public class ArchiveHandler {

    /** default constructor. */
    public ArchiveHandler() {
    }

    /**
     * Extract archive to file system.
     * @param sourceFile zip file
     * @param targetDir target directory for extraction
     * @throws PackageException
     */
    public void extract( File sourceFile, File targetDir ) throws PackageException {
        try {
            FileOperations.filePermissionCheck( sourceFile );
            FileOperations.dirPermissionCheck( targetDir );
            
            ZipFile zipFile = new ZipFile( sourceFile, java.util.zip.ZipFile.OPEN_READ );
            Enumeration<? extends ZipEntry> files = zipFile.entries();
    
            while ( files.hasMoreElements() ) {
                ZipEntry entry = files.nextElement();
                String filename = entry.getName();
                File file = new File( targetDir, filename );
                // reject entries that would be extracted outside the target directory
                String targetPath = targetDir.getCanonicalPath();
                String entryPath = file.getCanonicalPath();
                // The entry's canonical path must equal the target directory or lie beneath it.
                // The separator suffix stops a sibling such as /tmp/dir2 from passing the prefix
                // test for /tmp/dir.
                if ( !entryPath.equals( targetPath ) && !entryPath.startsWith( targetPath + File.separator ) ) {
                    throw new IOException( "Archive entry is outside of the target directory: " + filename );
                }
                File dir = file.getParentFile();                
                // Parent directories are created for every entry, which also covers directory
                // entries and entries listed before their folders.
                dir.mkdirs();                
                if ( !entry.isDirectory() ) {
                    BufferedInputStream inputStream = new BufferedInputStream( zipFile.getInputStream(entry) );
                    byte data[] = new byte[10000];
                    FileOutputStream fileOutputStream = new FileOutputStream( file );
                    BufferedOutputStream outputStream = new BufferedOutputStream( fileOutputStream, 10000 );
    
                    int count;
                    while ((count = inputStream.read(data, 0, 10000)) != -1) {
                        outputStream.write(data, 0, count);
                    }
    
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                                        
                    try {
                        // Every extracted file gets exec rights. A failure stops extraction and
                        // names the file in SYSTEMTOOLS60011.
                        FileOperations.addExecRights(file);
                    } catch ( ELException e ) {
                        e.printStackTrace();
                        throw new PackageException(new ELMessage( e.getMsg(), "SYSTEMTOOLS60011", filename));
                    }
                    
                }
               
            }
            zipFile.close();
        } catch ( ELException e ) {
            throw new PackageException(new ELMessage( e.getMsg(), "SYSTEMTOOLS60012", sourceFile.getPath()));
        } catch ( Exception e ) {
            throw new PackageException(new ELMessage( "SYSTEMTOOLS60012", sourceFile.getPath(), e.getMessage()));           
        }
    }

    /**
     * Create archive from files.
     * @param files list of package files
     * @param targetFile target file
     * @throws PackageException
     */
    public void archive( List<PackageElement> files, File targetFile ) throws PackageException {
        int i;
        ZipOutputStream output = null;
        PackageFile file;
        boolean completed = false;
        try {
            output = new ZipOutputStream( new FileOutputStream( targetFile ) );
        } catch ( FileNotFoundException e ) {
            throw new PackageException(new ELMessage( "SYSTEMTOOLS60013", targetFile));
        }
        try {
            for ( i = 0; i < files.size(); i++ ) {
                // Every element must be a PackageFile, otherwise a ClassCastException is thrown.
                file = (PackageFile) files.get(i);
                addFileToArchive( file, output );
            }
            completed = true;
        } finally {
            // The stream is closed even when adding an entry fails. An error on close is ignored
            // after an earlier failure, so only the first failure is reported.
            try {
                output.close();
            } catch ( IOException ignored ) {
                if ( completed ) {
                    throw new PackageException(new ELMessage( "SYSTEMTOOLS60013", targetFile));
                }
            }
        }
    }

    /**
     * Adds file to archive used by archive method.
     * @param file file
     * @param out output stream
     * @throws PackageException
     */
    private void addFileToArchive( PackageFile file, ZipOutputStream out )
            throws PackageException {
        byte src[] = new byte[10000];
        FileInputStream instream;
        int read;
        String filename2 = null, filename = null;
        try {
            filename = file.getFile().getAbsolutePath();
            String targetDir = file.getTargetDir();

            //remove the temporary package dir prefix from targetDir not to be included
            //in archive path for export with using directories                     
            if ( targetDir != null
                 && targetDir.startsWith( File.separator + "tmp" + File.separator + "el_" ) ) {
                int ind = 0;
                // skipping root
                ind = targetDir.indexOf( File.separatorChar, ind );
                // skipping tmp
                ind = targetDir.indexOf( File.separatorChar, ind + 1 );
                // skipping el_*
                ind = targetDir.indexOf( File.separatorChar, ind + 1 );
                // Example: "/tmp/el_42/lib/x" becomes "lib/x". With "/tmp/el_42", which has no
                // third separator, the file goes to the archive root.
                if (ind != -1) {
                    targetDir = targetDir.substring( ind + 1 );
                } else {
                    targetDir = null;
                }
            } else {
                targetDir = null;
            }

            filename2 = ( targetDir != null ? targetDir + File.separator : "" )
                        + file.getPackageFileName();

            // Add ZIP entry to output stream.
            out.putNextEntry( new ZipEntry( filename2 ) );
            // Transfer bytes from the file to the ZIP file
            instream = new FileInputStream( file.getFile() );
            // The copy loop stops at the first read that returns 0 or less. With a FileInputStream
            // this only happens at the end of the file.
            while (( read = instream.read( src )) > 0) {
                out.write( src, 0, read );
            }
            out.closeEntry();
            instream.close();

        } catch ( java.io.IOException e ) {
            throw new PackageException(new ELMessage( "SYSTEMTOOLS60014", filename, filename2, e.getMessage()));
        }
    }
}
