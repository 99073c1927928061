/*
 * Writes gzip output like GZIPOutputStream, but sets the inherited deflater to its highest
 * compression level before any data is written.
 */
package com.selvirio.rewardy.infra;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

final class BestGzipOutputStream extends GZIPOutputStream
{
    BestGzipOutputStream(OutputStream os) throws IOException
    {
        super(os);
        this.def.setLevel(Deflater.BEST_COMPRESSION);
    }

}
