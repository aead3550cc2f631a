package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Builds an 8-bit indexed-colour PNG entirely in memory and decodes it into an Image. The stored
 * image data is not compressed.
 */
public final class PngEncoder 
{
    /** CRC table */
    private static int[] crcTable/** CRC table */ = new int[256];

    /** The palette colours */
    private int[] palette/** palette colours */;
    
    /** The output stream */
    private DataOutputStream out/** output stream */;
    
    /**
     * Fills the CRC-32 table used for chunk checksums. Reversing the index, running the MSB-first
     * polynomial loop and reversing the result yields the reflected table that the LSB-first
     * update in writeChunk needs.
     */
    static
    {
        for ( int i = 0; i <= 255; ++i )
        {
            crcTable[i] = reverseBits( i, 8 ) << 24;
            for ( int b = 0; b < 8; ++b )
                crcTable[i] = ((crcTable[i] << 1) ^ ((crcTable[i] & 0x80000000) != 0 ? 0x04C11DB7 : 0));
            
            crcTable[i] = reverseBits( crcTable[i], 32 );
        }
    }
    
    /**
     * Creates a new encoder.<p>
     * 
     * Parameters:<br>
     * palette - the palette colours (ARGB)
     */
    public PngEncoder( int[] palette ) 
    {
        // The array is kept by reference, so later changes to it show up in the next encode.
        this.palette = palette;
    }
    
    /**
     * Encodes the indexed image into a PNG image.<p>
     * 
     * Parameters:<br>
     * width, height - the image size<br>
     * indices - the palette indices of the pixels
     */
    public final Image encode( int width, int height, int[] indices )
    {
        try
        {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            // writeChunk writes through this field, so one encoder must not run encode on two
            // threads at once.
            out = new DataOutputStream( byteOut );
            
            // write the magic bytes
            out.writeLong( 0x89504E470D0A1A0AL );

            // write the IHDR chunk
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream f = new DataOutputStream( bo );
            // Chunk type as four ASCII bytes. writeChunk expects the type to lead the data.
            f.writeInt( 0x49484452 );
            f.writeInt( width );
            f.writeInt( height );
            // Bit depth 8 and colour type 3 (indexed) make each pixel one palette index byte, so
            // the palette may hold up to 256 entries. The last three bytes are compression, filter
            // and interlace method 0.
            f.writeByte( 8 );
            f.writeByte( 3 );
            f.writeByte( 0 );
            f.writeByte( 0 );
            f.writeByte( 0 );
            bo.close();
            f.close();
            
            // PNG requires this order: IHDR first, PLTE before tRNS, and both before IDAT, with
            // IEND last.
            writeChunk( bo.toByteArray() );
            
            // write the PLTE chunk
            writeChunk( paletteChunk() );
            // write the tRNS chunk
            writeChunk( alphaChunk() );
            // write the IDAT chunk
            writeChunk( deflateScanlines( width, height, indices ) );
            
            // write the IEND chunk
            bo = new ByteArrayOutputStream();
            f = new DataOutputStream( bo );
            f.writeInt( 0x49454E44 );
            bo.close();
            f.close();
            
            writeChunk( bo.toByteArray() );
            
            byteOut.close();
            out.close();
            
            byte[] buffer = byteOut.toByteArray();
            
            return Image.createImage( buffer, 0, buffer.length );
        }
        catch ( IOException e )
        {
            // Only in-memory streams are used here, so any IOException is rethrown unchecked.
            throw new IllegalStateException( e.getMessage() );
        }
    }

    /**
     * Writes a PNG chunk.
     * 
     * Parameters:<br>
     * data - the chunk type and data
     */
    private void writeChunk( byte[] data ) throws IOException
    {
        // The length field counts only the data, not the 4-byte type that leads the array.
        out.writeInt( data.length - 4 );
        out.write( data );
        
        // The CRC covers type and data but not the length. It starts at all ones and is
        // complemented when written.
        int crc = 0xFFFFFFFF;
        for ( int i = 0, length = data.length; length-- != 0; i++ )
            crc = crc >>> 8 ^ crcTable[(crc ^ data[i]) & 0xFF];
        
        out.writeInt( ~crc );
    }

    /**
     * Builds the alpha channel chunk.
     */
    private byte[] alphaChunk() throws IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream( bo );
        f.writeInt( 0x74524E53 );
        for ( int i = 0; i < palette.length; i++ )
            f.write( palette[i] >>> 0x18 );
        
        bo.close();
        f.close();
        
        return bo.toByteArray();
    }

    /**
     * Builds the palette chunk.
     */
    private byte[] paletteChunk() throws IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream( bo );
        f.writeInt( 0x504C5445 );
        for ( int i = 0; i < palette.length; i++ ) 
        {
            // Only RGB goes into PLTE. Alpha is carried separately in tRNS.
            f.write( (palette[i] >> 16) & 0xff );
            f.write( (palette[i] >> 8) & 0xff );
            f.write( (palette[i] >> 0) & 0xff );
        }
        
        bo.close();
        f.close();
        
        return bo.toByteArray();
    }
    
    /**
     * Builds the image data chunk with uncompressed deflate blocks.<p>
     * 
     * Parameters:<br>
     * width, height - the image size<br>
     * indices - the palette indices of the pixels
     */
    private static byte[] deflateScanlines( int width, int height, int[] indices ) throws IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream( bo );
        
        // a1 and a2 are the two Adler-32 sums. They start at 1 and 0, and both are reduced modulo
        // 65521.
        int a1 = 1, a2 = 0, offset = 0, index = 0;
        // the data
        byte[] data = new byte[width * height + height];
        
        for ( int y = 0; y < height; y++ )
        {
            // Each row starts with filter byte 0 (none), so width 10 and height 2 give 22 bytes. A
            // zero adds nothing to a1, so only a2 moves.
            data[offset++] = 0;
            a2 = (a2 + a1) % 65521;
            
            for ( int x = 0; x < width; x++ )
            {
                // Each index must fit in one byte, because the row stores only (byte) b.
                int b = indices[index++];
                
                a1 = (a1 + b) % 65521;
                a2 = (a2 + a1) % 65521;
                
                data[offset++] = (byte) b;
            }
        }
        
        f.writeInt( 0x49444154 );
        // zlib header for deflate with a 32K window. 0x7801 = 30721 = 31 × 991, which passes the
        // header check.
        f.writeByte( 0x78 );
        f.writeByte( 0x01 );
        
        {
            int length = width * height + height;
            int position = 0;
            
            // do-while ensures that zero bytes of data still produce one final empty block.
            do 
            {
                // Stored blocks are capped below the 65535-byte limit. For example, 70000 bytes
                // become blocks of 65532 and 4468.
                int blockLength = length > 0xFFFC ? 0xFFFC : length;
                length -= blockLength;

                // Bit 0 marks the final block. Block type 00 means stored (uncompressed).
                f.writeByte( length == 0 ? 0x01 : 0x00 );

                // LEN, then its one's complement NLEN, both little-endian.
                f.writeByte( blockLength & 0xFF );
                f.writeByte( (blockLength >> 8) & 0xFF );
                f.writeByte( ~blockLength & 0xFF );
                f.writeByte( (~blockLength >> 8) & 0xFF );

                f.write( data, position, blockLength );
                position += blockLength;
            } while ( length > 0 );
        }
        
        // Adler-32 trailer, big-endian, with a2 in the high half.
        f.writeInt( (a2 << 16) | a1 );
        
        bo.close();
        f.close();
        
        return bo.toByteArray();
    }

    /**
     * Reverses the order of the given amount of bits in the value.<p>
     * 
     * Parameters:<br>
     * v - the value<br>
     * bits - the amount of bits
     */
    private static int reverseBits( int v, int bits )
    {
        // Only the low bits are mirrored; higher bits are dropped. For example, reverseBits(1, 8)
        // = 0x80.
        int val = 0;
        for ( int i = 1; i < bits + 1; ++i, v >>= 1 )
            val |= ((v & 1) << (bits - i));
        
        return val;
    }
}
