/*
 * Reads a count-prefixed list of header records from a data stream into an event of type 305.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class EntryListEvent extends Event
{
    public HeaderRecord[] entries;
    public EntryListEvent( final DataInputStream src ) throws IOException {
        super();
        this.type = 305;
        final int size = src.readInt();
        // A negative count is rejected before any record is read, and a count of zero gives an
        // empty array.
        if ( size < 0 )
            throw new IOException( "Invalid entry count: " + size );
        final Vector list = new Vector();
        for ( int i = 0; i < size; ++i ) {
            list.addElement( new HeaderRecord( src ) );
        }
        this.entries = new HeaderRecord [ list.size() ];
        list.copyInto( this.entries );
    }
}
