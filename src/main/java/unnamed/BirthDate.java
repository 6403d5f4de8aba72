package unnamed;

/** a date of birth, written as yyyy/mm/dd */
public final class BirthDate {
	public byte day;
	public byte month;
	public short year;

	public BirthDate(short year, byte month, byte day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public BirthDate(String text) {
		int first = text.indexOf('/');
		int second = text.indexOf('/', first + 1);
		year = (short)Integer.parseInt(text.substring(0, first).trim());
		month = (byte)Integer.parseInt(text.substring(first + 1, second).trim());
		day = (byte)Integer.parseInt(text.substring(second + 1).trim());
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		String digits = String.valueOf(year);
		for (int i = digits.length(); i < 4; i++) {
			buffer.append('0');
		}
		buffer.append(digits).append('/');
		if (month < 10) {
			buffer.append('0');
		}
		buffer.append(month).append('/');
		if (day < 10) {
			buffer.append('0');
		}
		return buffer.append(day).toString();
	}
}
