package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameDefinition extends SizedElement
{
public String name;
public String label;
public byte level;
public byte tier;
public short count;
public int version;
public String author;
public String description;
public int timeout;
public int sizeX;
public int sizeY;
private ResponseHeader[] elements;
public IdNameEntry[] primaryItems;
public IdNameEntry[] secondaryItems;
public IdNameEntry[] tertiaryItems;

public GameDefinition(DataInputStream dataInput) throws IOException
{
super.width = 270;
this.name = dataInput.readUTF();
this.label = dataInput.readUTF();
this.level = (byte)dataInput.readByte();
this.tier = (byte)dataInput.readByte();
this.count = dataInput.readShort();
this.version = dataInput.readInt();
this.author = dataInput.readUTF();
this.description = dataInput.readUTF();
this.timeout = dataInput.readInt();
this.sizeX = dataInput.readInt();
this.sizeY = dataInput.readInt();
int elementCount = readCount(dataInput);
Vector elementList = new Vector();
for(int i = 0; i < elementCount; ++i)
	{
	elementList.addElement(new ResponseHeader(dataInput));
	}
this.elements = new ResponseHeader[elementList.size()];
elementList.copyInto(this.elements);

this.primaryItems = readEntries(dataInput);
this.secondaryItems = readEntries(dataInput);
this.tertiaryItems = readEntries(dataInput);
}

private static int readCount(DataInputStream dataInput) throws IOException
{
int count = dataInput.readInt();
if (count < 0)
	{
	throw new IOException("Invalid count: " + count);
	}
return count;
}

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
