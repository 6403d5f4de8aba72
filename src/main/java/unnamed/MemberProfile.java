package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MemberProfile extends Event
{
	public String firstName;
	public String lastName;
	public byte age;
	public String interests;
	public String about;
	public String gender;
	public String disclosure;
	public int country;
	public String photoUrl;
	public String nick;
	public int priceCents;

	public MemberProfile(DataInputStream in) throws IOException
	{
		type = 261;
		firstName = in.readUTF();
		lastName = in.readUTF();
		age = in.readByte();
		interests = in.readUTF();
		about = in.readUTF();
		gender = in.readUTF();
		disclosure = in.readUTF();
		country = in.readInt();
		photoUrl = in.readUTF();
		nick = in.readUTF();
		priceCents = in.readInt();
	}
}
