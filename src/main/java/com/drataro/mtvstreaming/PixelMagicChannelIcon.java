/*
 * Maps a channel number to a drawable: numbers below 1023 by fixed ranges, larger ones by their
 * top hex digit, then by exact values above 0x7000; anything unmatched falls through to the
 * default channel image.
 */
package com.drataro.mtvstreaming;

public class PixelMagicChannelIcon {

	int GetChannelIcon(int channel) {
		if (channel < 1023) {
			if (channel > 10 && channel < 18)
				return R.drawable.atv;
			else if (channel > 80 && channel < 86)
				return R.drawable.tvb;
			else if (channel > 30 && channel < 34)
				return R.drawable.rthk;
			else if (channel > 90 && channel < 100)
				return R.drawable.viutvicon;
			else if (channel > 70 && channel < 80)
				return R.drawable.fantastictv;
		} else {
			// Only bits 12 to 15 are tested, so for example 0x1234 & 0xf000 gives 0x1000 and the
			// now icon.
			switch (channel & 0xf000) {
			case 0x1000:
				return R.drawable.now;
			case 0x2000:
				return R.drawable.icable;
			case 0x3000:
				return R.drawable.hktv;
			}

			if (channel > 0x7000) {
				switch (channel) {
				case 0x7001:
					return R.drawable.input_1;
				case 0x7002:
					return R.drawable.input_2;
				case 0x7003:
					return R.drawable.input_3;
				case 0x7004:
					return R.drawable.input_4;
				case 0x7005:
					return R.drawable.input_5;
				}
			}

		}
		return R.drawable.channel;// Default Image.
	}

}
