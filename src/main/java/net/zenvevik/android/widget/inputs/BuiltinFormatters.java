/*
 * Maps a formatter name to a built-in two-way formatter. Only the name "telephone" is recognized;
 * it gives a formatter that strips phone input down to digits and a leading plus, and spaces
 * ten-character values into 3-3-4 groups.
 */
package net.zenvevik.android.widget.inputs;

public abstract class BuiltinFormatters {

	private BuiltinFormatters() {}
	
	/**
	 * Returns null for any other name, including null, because the comparison is called on the
	 * enum's name.
	 */
	public static TwoWayValueFormatter getFormatter(String formatterName) {
		
		TwoWayValueFormatter<?> formatter = null;
		
		if(Formatters.Telephone.getName().equals(formatterName)) {
			formatter = new TelephoneNumberFormatter();
		}
		
		return formatter;
	}
	
	private static enum Formatters {
		Telephone ("telephone");
		
		private String name;
		
		private Formatters(String name) {
			this.name = name;
		}
		
		public String toString() {
			return getName();
		}
		
		public String getName() {
			return name;
		}
	}
	
	private static class TelephoneNumberFormatter implements TwoWayValueFormatter<CharSequence> {

		@Override
		public CharSequence fromString(CharSequence stringObject) {
			String result;
			if(stringObject == null) {
				result = null;
			} else {
				StringBuilder resultBuilder = new StringBuilder();
				char c;
				for(int i = 0; i < stringObject.length(); i++) {
					c = stringObject.charAt(i);
					// A plus is kept only while nothing has been kept yet, so "+1 (23) 4" becomes
					// "+1234" and "1+2" becomes "12".
					if(Character.isDigit(c)
					   ||(c == '+' && resultBuilder.length() == 0)) {
						resultBuilder.append(c);
					}
				}
				result = resultBuilder.toString();
			}
			
			return result;
		}

		@Override
		public CharSequence toString(CharSequence charSequence) {
			// Only a ten-character value is grouped, so "0123456789" shows as "012 345 6789"; any
			// other length passes through unchanged.
			if(charSequence != null
			   && charSequence.length() == 10) {
				return charSequence.subSequence(0, 3) + " " + charSequence.subSequence(3, 6) + " " + charSequence.subSequence(6, 10);
			}
			return charSequence;
		}
		
	}
}
