/*
 * Rewrites a device reply according to a transformer string of keywords such as ALTER, HEX2DEC,
 * REPLACE or MATHS, with "!" separating pieces and "%@" separating arguments within a piece. The
 * keyword blocks run in a fixed order and each reads or overwrites the shared result, so later
 * steps such as REPLACE, MATHS, SHA256 and CAPTILISE act on what earlier ones produced. AVR rows
 * may first have the transformer rewritten by substitution pairs from column 36. A non-empty final
 * result is expanded by TemplateExpander; a null or empty one falls back to the original value.
 */
package app.device;

import com.ixveren.myav.MyAV;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import app.data.TemplateExpander;
import app.util.HexCodec;

public class ResponseTransformer {

	/**
	 * The keyword tests use contains, so one transformer can enter several blocks;
	 * "HEX2DECFULLTOTAL", for instance, also passes the HEX2DEC test.
	 */
	public String transformValue(final String transFormer , String originalValue, final int switchNo) {
		
		String transformCommand = transFormer;
		String finalResult = null;

		// ..run some strings through a final check that has integrated their commands to sort them out.

		if (MyAV.productTable[switchNo][2].equals("AVR")) {

			// Each "from!to" pair in column 36, joined by "%@", replaces text in the transformer;
			// this needs columns 26 and 36 set and column 26 not "1".
			if (MyAV.productTable[switchNo][26] != null && MyAV.productTable[switchNo][36] != null && !MyAV.productTable[switchNo][26].equals("1")) {

				String finalCheckArray[] = MyAV.productTable[switchNo][36].split("%@");

				for (int finalDistribute = 0; finalDistribute < finalCheckArray.length; finalDistribute++) {
					String finalDistribute1[] = finalCheckArray[finalDistribute].split("!");
					transformCommand = transformCommand.replace(finalDistribute1[0], finalDistribute1[1]);

				}
			}
		}
		String result = null;
		if (transformCommand.contains("ALTER")) {

			String[] pieces = transformCommand.split("!");

			result = "";

			for (int q = 0, n = pieces.length; q < n; q++) {
				if (pieces[q].contains("ALTER")) {

					// ALTER pieces have a fixed layout "ALTER(aaa,bbb)match%@output", with
					// three-digit bounds at characters 6–8 and 10–12. "ALTER(000,002)PW%@On"
					// appends "On" when the reply starts with "PW"; a piece without "%@output"
					// appends nothing.
					String val1 = pieces[q].substring(6, 9);

					String val2 = pieces[q].substring(10, 13);

					String altered = pieces[q].replace("ALTER(" + val1 + "," + val2 + ")", "");

					String[] productSpecificCommand = altered.split("%@");

					if (originalValue.length() >= Integer.valueOf(val2) && originalValue.substring(Integer.valueOf(val1), Integer.valueOf(val2)).equals(productSpecificCommand[0])) {
						if (productSpecificCommand.length == 2) {
							result += productSpecificCommand[1];
						} else {
							result += "";
						}
					}
				}
				// An EMPTY piece turns a result shorter than two characters into a single space
				// and ends the loop, so later pieces are not examined.
				if (pieces[q].contains("EMPTY")) {
					if (result.length() < 2) {
						result = " ";
						break;
					}
				}
			}
		}

		// HEX2HX turns each character into lowercase hex, padded to two digits and joined by
		// commas: "AB" becomes "41,42".
		if (transformCommand.equals("HEX2HX")) {
			int len = originalValue.length();
			String temp_hex = "";
			result = "";
			for (int i = 0; i < len; i++) {

				temp_hex = Integer.toHexString(originalValue.charAt(i));

				if (temp_hex.length() == 1) {
					temp_hex = "0" + temp_hex;
				}

				if (i < len - 1) {
					temp_hex += ",";
				}

				result += temp_hex;
			}
		}

		// An original value of "Unavail" skips all HEX2DEC handling.
		if (transformCommand.contains("HEX2DEC") && !originalValue.equals("Unavail")) {

			if (transformCommand.contains("HEX2DECFULL")) {

				String topIt = "";

				// HEX2DECFULLTOTAL reads the earlier result, or the original value, as one hex
				// number after dropping commas: "41,42" gives 16706. Plain HEX2DECFULL returns the
				// code of the first character: "A" gives 65.
				if (transformCommand.contains("HEX2DECFULLTOTAL")) {

					if (result == null) {

						topIt = originalValue;

					} else {

						topIt = result;
					}

					topIt = topIt.replace(",", "");

					result = "" + Integer.parseInt(topIt, 16);

				} else {
					
					result = "" + (int) originalValue.charAt(0);
				}

			} else { 
				

			
				String topIt = "";
				String pm = "";
				
				
				// HEX2DECPM keeps a leading sign, strips that sign character and pads a single
				// digit, so "+0A" is summed as "0A" and returned as "+10".
				if (transformCommand.equals("HEX2DECPM")) {
					if (originalValue.startsWith("+")) {pm = "+";} else {pm = "";};
					if (originalValue.startsWith("-")) {pm = "-";}
					topIt = originalValue.replace(pm, "");
				      if (topIt.length() == 1) {
				    	topIt = "0" + topIt;
				      }
				} else {
					  topIt = originalValue;
				}
				
				

				// Digits are read as two-character hex bytes that are summed, not joined: "0A0B"
				// gives 10 + 11 = 21. Odd-length input leaves result as it was.
				int set = topIt.length();
				if (set%2 == 0) {
					int fin = 0;
					for (int i = 0; i < set; i++) {
						if (i%2 == 0) {
							result = "" + topIt.substring(i,i+2);
							fin += Integer.parseInt(result, 16);
						}
					}
					result = pm + fin;
				}
			}
		}

		if (transformCommand.contains("PREPEND")) {
			
			String subString[] = transformCommand.split("!");
			// Takes the text after "PREPEND" in the first "!" piece and puts it before the
			// original value, discarding any earlier result.
			String toAdd = subString[0].replace("PREPEND", "");
			result = toAdd + originalValue;

		}
	
		if (transformCommand.contains("FORMATYAMAHA")) {
			
			// Reads the first six characters as hex hour, minute and second: "010A05" gives
			// "1:10:05".
			String hr_hex = originalValue.substring(0,2);
			String min_hex = originalValue.substring(2,4);
			String sec_hex = originalValue.substring(4,6);
			
			
			String hr = "" + Integer.parseInt(hr_hex, 16);
			String min = "" + Integer.parseInt(min_hex, 16);
			String sec = "" + Integer.parseInt(sec_hex, 16);
			
			if (min.length() == 1) {
				min = "0" + min;
			}
			
			if (sec.length() == 1) {
				sec = "0" + sec;
			}
		
			result = hr + ":" + min + ":" + sec;
		}
		
		if (transformCommand.contains("REPLACE")) {
			// REPLACE starts from the result so far or the original value. Each piece is
			// "REPLACEfrom%@to"; a "to" of "NULL" clears the result, and a piece without "%@"
			// deletes "from". A "from" containing "<pdeviceip>" instead replaces the device's
			// column 3 value with "to".
			if (result == null) {
				result = originalValue;
			}

			
			String[] pieces = transformCommand.split("!");
			for (int q = 0, n = pieces.length; q < n; q++) {
				if (pieces[q].contains("REPLACE")) {
					String[] finalDistribute1 = pieces[q].replace("REPLACE", "").split("%@");

					// A from-text containing ";Dc" is first expanded by TemplateExpander with
					// column 1.
					if (finalDistribute1[0].contains(";Dc")) {
						finalDistribute1[0] = TemplateExpander.expandTemplate(finalDistribute1[0], MyAV.productTable[switchNo][1]);
					}

					if (finalDistribute1.length == 2) {

						if (finalDistribute1[0].contains("<pdeviceip>")) {
							result = result.replace(MyAV.productTable[switchNo][3], finalDistribute1[1]);
						} else {

							if (finalDistribute1[1].equals("NULL")) {

								result = null;

							} else {

								result = result.replace(finalDistribute1[0], finalDistribute1[1]);
							}


						}
					} else {
						result = result.replace(finalDistribute1[0], "");
					}

				}
				if (pieces[q].contains("FORMATPIONEER")) {

					// FORMATPIONEER splits the result on spaces. With three or fewer fields, field
					// 1 is parsed as an int and field 2 holds the time; otherwise field 3 does.
					// The time's last two digits are seconds and the rest minutes: "T 07 12345"
					// becomes "T 7 2:03:45".
					String[] dateIt = result.split(" ");

					String pioneerArtist = "";

					int album = 3;

					int size = dateIt.length;
					if (size <= 3) {

						pioneerArtist += Integer.valueOf(dateIt[1]);

						album = 2;
					}



					int lengthOfTheSong = dateIt[album].length();
					int finalSong = Integer.valueOf(dateIt[album].substring(0, lengthOfTheSong - 2));
					int finalSongSeconds = Integer.valueOf(dateIt[album].substring(lengthOfTheSong - 2, lengthOfTheSong));
					int mod = finalSong / 60;
					int modRemainder = finalSong - (mod * 60);

					String hours;
					String minutes;
					if (modRemainder < 10) {
						minutes = "0" + modRemainder;
					} else {
						minutes = "" + modRemainder;
					}

					if (finalSongSeconds < 10) {
						hours = "0" + finalSongSeconds;
					} else {
						hours = "" + finalSongSeconds;
					}
					result = dateIt[0] + " " + pioneerArtist + " " + mod + ":" + minutes + ":" + hours;

				}
			}
		}

		if (transformCommand.contains("CH2AS")) {

			String[] pieces = transformCommand.split("!");

			result = "";

			for (int q = 0, n = pieces.length; q < n; q++) {
				if (pieces[q].contains("CH2AS")) {

					// CH2AS pieces use the ALTER bounds layout: "CH2AS(000,002)" reads the first
					// two characters as hex and appends that character, so "41" gives "A". The
					// result starts empty, replacing any earlier result.
					String val1 = pieces[q].substring(6, 9);

					String val2 = pieces[q].substring(10, 13);

					String productSpecificCommand = originalValue.substring(Integer.valueOf(val1), Integer.valueOf(val2));

					if (productSpecificCommand != null) {
						result += (char) Integer.parseInt(productSpecificCommand, 16);
					}
				}
			}
		}

		if (transformCommand.contains("MATHS")) {
			if (result == null) {
				result = originalValue;
			}
			// The result is parsed as a float first, so "10" becomes "10.0". Pieces are "MATHS"
			// plus one operator character plus an operand: "/" always keeps a float, while for
			// "+", "-" and "*" an operand without "." truncates to an int, so "MATHS+1" on "2.5"
			// gives "3".
			result = "" + Float.parseFloat(result);
			String mathElement = "";
			String[] pieces = transformCommand.split("!");
			for (int q = 0, n = pieces.length; q < n; q++) {
				if (pieces[q].contains("MATHS")) {

					mathElement = pieces[q].substring(5, 6);
					String mathElementValue = pieces[q].substring(6, pieces[q].length());
					float mathElementValueInt = Float.parseFloat(mathElementValue);
					if (mathElement.equals("/")) {
						result = "" + (Float.parseFloat(result) / mathElementValueInt);
					}
					if (mathElement.equals("+")) {

						float temp = Float.parseFloat(result) + mathElementValueInt;
						if (mathElementValue.contains(".")) {
							result = "" + temp;
						} else {
							result = "" + (int) temp;
						}
					}

					if (mathElement.equals("-")) {
						float temp = Float.parseFloat(result) - mathElementValueInt;
						if (mathElementValue.contains(".")) {
							result = "" + temp;
						} else {
							result = "" + (int) temp;
						}
					}

					if (mathElement.equals("*")) {
						float temp = Float.parseFloat(result) * mathElementValueInt;
						if (mathElementValue.contains(".")) {
							result = "" + temp;
						} else {
							result = "" + (int) temp;
						}
					}
				}
			}
		}

		if (transformCommand.contains("REGREP") && originalValue != null) {
			if (result == null) {
				result = originalValue;
			}

			String[] pieces = transformCommand.split("!");
			for (int q = 0, n = pieces.length; q < n; q++) {
				if (pieces[q].contains("REGREP")) {

					// Each "REGREPpattern%@to" piece applies String.replaceAll to the result so
					// far; without "%@", matches are removed.
					String[] finalDistribute1 = pieces[q].replace("REGREP", "").split("%@");

					if (finalDistribute1.length == 2) {

						result = result.replaceAll(finalDistribute1[0], finalDistribute1[1]);

					} else {
						result = result.replaceAll(finalDistribute1[0], "");
					}
				}
			}
		}

		if (transformCommand.contains("REGCAP") && originalValue != null) {

			String[] pieces = transformCommand.split("!");
			for (int q = 0, n = pieces.length; q < n; q++) {
				if (pieces[q].contains("REGCAP")) {

					String[] finalDistribute1 = pieces[q].replace("REGCAP", "").split("%@");

					// REGCAP searches the original value, not the result so far, and overwrites
					// the result only when regexFind returns something.
					String resultly = MyAV.regexFind(finalDistribute1[0], originalValue);

					if (resultly != null) {
						result = resultly;
					}

				}
			}

		}

		if (transformCommand.contains("SHA256")) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				md.reset();
				// Hashes the UTF-8 bytes of the result so far and replaces it with the hex form
				// from HexCodec; result must be non-null here.
				byte[] buffer = result.getBytes(StandardCharsets.UTF_8);
				byte[] digest = md.digest(buffer);
				result = HexCodec.bytesToHex(digest);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		if (transformCommand.contains("CAPTILISE")) {
			// Locale.ROOT keeps the upper-casing the same whatever the device language.
			result = result.toUpperCase( Locale.ROOT ); 
		}
		
		finalResult = result;

		if (finalResult != null && finalResult.length() > 0) {
			finalResult = TemplateExpander.expandTemplate(finalResult, MyAV.productTable[switchNo][1]);
		} else {
			finalResult = originalValue;
		}

		return finalResult;

	}
    

}
