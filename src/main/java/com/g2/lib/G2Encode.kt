package com.g2.lib

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Calendar
import java.util.Random

/*
 This will scramble data to make it harder to read. It is not secure from a serious attack! It is just to protect clear text from a cursory read.

 en string:
 	The first three characters of en are the current time in ms, zero padded. They seed the random generator.

 	Each following character alternately has a random number (0-29) added to or subtracted from its ascii value.
 	if less than 32, add 95
 	if greater than 126, subtract 95
 */

object G2Encode {
	/// <summary>   Obfuscates the given data.  </summary>
	///
	/// <param name="data"> The data.    </param>
	///
	/// <returns>   A string.   </returns>

	fun g2Obfuscate (data: String):String {
		// An empty input returns an empty string with no seed prefix.
		if(data.isEmpty())
			return ""

		// MILLISECOND is 0 to 999, so the seed always fits the three-character prefix, e.g. 7 is
		// written as "007".
		val ms = Calendar.getInstance().get(Calendar.MILLISECOND)
		var result = ms.toString()
		// pad the seed to three digits
		if (result.length < 3) {
			val addChars = "00000".substring(0, 3 - result.length)
			result = addChars + result
		}

		val rand = Random( ms.toLong() ) // the seed lets the deobfuscator repeat the same sequence


		var ch: Char
		var n: Int // needs to be a Int to take care failing boundaries
		var bAdd = true
		val dataArray = data.toCharArray()
		for (i in dataArray.indices) {
			ch = dataArray[i]
			n = rand.nextInt(30)

			if (bAdd) {
				n += ch.code
				bAdd = false
			} else {
				n = ch.code - n
				bAdd = true
			}

			// Wraps into 32..126 by adding or subtracting 95, e.g. '~' (126) + 5 = 131 becomes 36.
			if (n < 32) {
				n = 127 - (32 - n)
			}
			else if (n > 126) {
				n -= 95
			}

			result += n.toChar()
		}
		return result
	}

	fun g2ObfuscateURL( data:String):String {
		// The output can contain '&', '+', '%' and spaces, so it is URL-encoded.
		val result = URLEncoder.encode(g2Obfuscate(data), "UTF-8")
		return result
	}

	/// <summary>   Deobfuscates the given data. </summary>
	///
	/// <param name="data"> The data.    </param>
	///
	/// <returns>   A string.   </returns>
	fun g2Deobfuscate ( data:String):String {
		// Input shorter than five characters, seed included, yields an empty string.
		if(data.length < 5)
			return ""

		var ch: Char
		var n: Int
		var result = ""

		val ms = data.substring(0, 3).toInt()
		var bAdd = true
		val rand = Random( ms.toLong() )
		val dataArray = data.toCharArray()
		for (i in 3 until dataArray.size) {
			n = rand.nextInt(30)
			ch = dataArray[i]

			// The first character was added to, so it is subtracted here; e.g. 36 - 5 = 31 wraps
			// back to 126.
			if (bAdd) {
				bAdd = false
				n = ch.code - n
			}
			else {
				bAdd = true
				n += ch.code
			}

			if (n < 32) {
				n = 127 - (32 - n)
			}
			else if (n > 126) {
				n -= 95
			}

			result +=  n.toChar()
		}
		return result;
	}

	fun g2DeobfuscateURL( data:String):String {
		val x = URLDecoder.decode(data, "UTF-8")
		return g2Deobfuscate(x)
	}
}
