/*
 * Decodes a profile event of type 270 from a stream. The fixed fields come first, in the order
 * read. After them come a counted list of SkippedEntry kept privately, then three counted
 * IdNameEntry lists: skin tones, hair colours and eye colours. Every count is an int read through
 * readCount, so a negative count aborts decoding with an IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class UserProfile extends Event
{
public String name;
public String surname;
public byte birthDay;
public byte birthMonth;
public short birthYear;
public int skinTone;
public String disclosure;
public String photoUrl;
public int hairColor;
public int eyeColor;
public int country;
private SkippedEntry[] elements;
public IdNameEntry[] skinTones;
public IdNameEntry[] hairColors;
public IdNameEntry[] eyeColors;

public UserProfile(DataInputStream dataInput) throws IOException
{
super.type = 270;
this.name = dataInput.readUTF();
this.surname = dataInput.readUTF();
this.birthDay = dataInput.readByte();
this.birthMonth = dataInput.readByte();
this.birthYear = dataInput.readShort();
this.skinTone = dataInput.readInt();
this.disclosure = dataInput.readUTF();
this.photoUrl = dataInput.readUTF();
this.hairColor = dataInput.readInt();
this.eyeColor = dataInput.readInt();
this.country = dataInput.readInt();
// The count comes before the entries it covers, so it must be read first to keep the stream
// aligned.
int elementCount = readCount(dataInput);
Vector elementList = new Vector();
for(int i = 0; i < elementCount; ++i)
	{
	elementList.addElement(new SkippedEntry(dataInput));
	}
this.elements = new SkippedEntry[elementList.size()];
elementList.copyInto(this.elements);

this.skinTones = readEntries(dataInput);
this.hairColors = readEntries(dataInput);
this.eyeColors = readEntries(dataInput);
}

/**
 * Rejects a negative count before it can drive a loop. A count of zero yields empty arrays.
 */
private static int readCount(DataInputStream dataInput) throws IOException
{
int count = dataInput.readInt();
if (count < 0)
	{
	throw new IOException("Invalid count: " + count);
	}
return count;
}

/**
 * Reads the count, then that many entries, and copies them into an array of exactly that size. A
 * count of 3 reads three entries.
 */
private static IdNameEntry[] readEntries(DataInputStream dataInput) throws IOException
{
int count = readCount(dataInput);
Vector list = new Vector();
for(int i = 0; i < count; ++i)
	{
	list.addElement(new IdNameEntry(dataInput));
	}
IdNameEntry[] entries = new IdNameEntry[list.size()];
list.copyInto(entries);
return entries;
}
}
