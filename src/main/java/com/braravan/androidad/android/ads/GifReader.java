/*
 * Parses a GIF held entirely in memory. The constructor reads the header, the screen size and the
 * global colour table, and leaves pos at the first block. Callers then loop: hasNextFrame consumes
 * extensions, then readFrame and moveToNextFrame. readFrame leaves pos at the descriptor, so
 * moveToNextFrame must follow it to reach the next block. The transparent index and the delay from
 * a control extension carry into the next readFrame, and moveToNextFrame resets them. Pixels
 * become ARGB through the active colour table; transparent and out-of-table indices become 0.
 */
package com.braravan.androidad.android.ads;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Decodes a GIF (87a or 89a) one image at a time: the logical screen, the global and local colour
 * tables, the graphic control extension (transparent colour, delay), LZW data and interlaced rows.
 * Each frame is its own image at its offset; drawing frames in order over one another gives the
 * animation.
 */
public final class GifReader {
	public int width;
	public int height;
	/**
	 * The whole file; close swaps it for an empty array, after which hasNextFrame returns false.
	 */
	private byte[] data;
	/** At the next block; while hasNextFrame is true, at the current image descriptor (0x2C). */
	private int pos;
	private int[] globalTable;
	/** From the graphic control extension before the current image; -1: no transparent colour. */
	private int transparentIndex = -1;
	private int delay = 0;

	public GifReader(byte[] data) throws IOException {
		this.data = data;
		// 13 bytes cover the 6-byte signature and version and the 7-byte logical screen
		// descriptor; only "GIF" is checked, not the version.
		if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F')
			throw new IOException("Not a GIF");
		width = readShort(6);
		height = readShort(8);
		int flags = data[10] & 0xFF;
		pos = 13;
		if ((flags & 0x80) != 0) {
			// The low three flag bits n give 2 << n entries: n = 7 gives 256 entries of 3 bytes
			// each, 768 bytes.
			globalTable = readTable(pos, 2 << (flags & 7));
			pos += 3 * globalTable.length;
		}
	}

	/**
	 * Reads the extensions up to the next image; false at the trailer or the end of the data.
	 */
	public boolean hasNextFrame() {
		// pos + 1 must be in range so the label byte after 0x21 can be read.
		while (pos + 1 < data.length) {
			int block = data[pos] & 0xFF;
			if (block == 0x2C)
				return true;
			// Any other byte, the 0x3B trailer included, ends the frames.
			if (block != 0x21)
				return false;
			int label = data[pos + 1] & 0xFF;
			pos += 2;
			// Graphic control layout: a size byte (at least 4) at pos, then the packed flags, a
			// 2-byte delay and the transparent index; the bound keeps those reads inside data.
			if (label == 0xF9 && pos + 4 < data.length && (data[pos] & 0xFF) >= 4) {
				// Delay in hundredths of a second, kept in milliseconds.
				delay = readShort(pos + 2) * 10;
				// Bit 0 of the packed byte is the transparency flag; when it is clear, no index is
				// transparent.
				transparentIndex = (data[pos + 1] & 1) != 0 ? data[pos + 4] & 0xFF : -1;
			}
			// Every extension's sub-blocks are skipped whatever its label, so application and
			// comment extensions are passed over.
			pos = skipBlocks(pos);
		}
		return false;
	}

	/**
	 * The current image as a GifFrame (bitmap, left, top, delay in ms); null for an empty image.
	 */
	public GifFrame readFrame() throws IOException {
		// Descriptor layout after 0x2C: left, top, width and height as little-endian shorts at
		// offsets 1, 3, 5 and 7, then the packed flags at 9.
		int left = readShort(pos + 1), top = readShort(pos + 3);
		int w = readShort(pos + 5), h = readShort(pos + 7);
		int flags = data[pos + 9] & 0xFF;
		int p = pos + 10;
		int[] table = globalTable;
		if ((flags & 0x80) != 0) {
			// A local table replaces the global one for this image only.
			table = readTable(p, 2 << (flags & 7));
			p += 3 * table.length;
		}
		if (table == null)
			throw new IOException("No colour table");
		if (w == 0 || h == 0)
			return null;
		// The byte after any colour table is the LZW minimum code size; the data sub-blocks follow
		// it.
		byte[] indices = decodeLzw(data[p] & 0xFF, p + 1, w * h);
		int[] pixels = new int[w * h];
		// Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, every 2nd from 1.
		int[] starts = { 0, 4, 2, 1 }, steps = { 8, 8, 4, 2 };
		boolean interlaced = (flags & 0x40) != 0;
		int pass = 0, line = 0;
		for (int i = 0; i < h; i++) {
			int y = i;
			if (interlaced) {
				// A loop rather than a single step, so passes with no rows are skipped: for h = 3
				// the rows come as 0, 2, 1; for h = 5 as 0, 4, 2, 1, 3.
				while (line >= h)
					line = starts[++pass];
				y = line;
				line += steps[pass];
			}
			for (int x = 0; x < w; x++) {
				// Indices are read in stream order i and written to the destination row y.
				int index = indices[i * w + x] & 0xFF;
				// 0 is fully transparent in ARGB, so frames drawn over earlier ones let those show
				// through.
				pixels[y * w + x] = index == transparentIndex || index >= table.length ? 0 : table[index];
			}
		}
		return new GifFrame(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), left, top, delay);
	}

	/**
	 * Skips the current image; the next graphic control extension applies to the next one.
	 */
	public void moveToNextFrame() {
		int p = pos + 10;
		// A descriptor cut short sends pos to the end, so hasNextFrame then returns false.
		if (p > data.length) {
			pos = data.length;
			return;
		}
		int flags = data[p - 1] & 0xFF;
		if ((flags & 0x80) != 0)
			p += 3 * (2 << (flags & 7));
		// The + 1 passes the LZW code-size byte and lands on the first data sub-block.
		pos = skipBlocks(p + 1);
		// Reset so a control extension applies only to the image right after it.
		transparentIndex = -1;
		delay = 0;
	}

	public void close() {
		data = new byte[0];
		globalTable = null;
	}

	private int readShort(int p) {
		// Little-endian: the bytes 0x2C, 0x01 give 0x012C = 300.
		return (data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8;
	}

	private int[] readTable(int p, int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++, p += 3)
			table[i] = 0xFF000000 | (data[p] & 0xFF) << 16 | (data[p + 1] & 0xFF) << 8 | (data[p + 2] & 0xFF);
		return table;
	}

	/**
	 * From a run of data sub-blocks to just past its zero terminator.
	 */
	private int skipBlocks(int p) {
		// Each sub-block is a length byte plus that many bytes: lengths 3 then 0 move p by 4 onto
		// the 0, and the return steps past it.
		while (p < data.length && data[p] != 0)
			p += (data[p] & 0xFF) + 1;
		return p + 1;
	}

	/**
	 * Decodes the LZW sub-blocks starting at p into count colour indices; missing pixels stay 0.
	 */
	private byte[] decodeLzw(int minCodeSize, int p, int count) throws IOException {
		// Above 11 the starting code width would exceed the 12-bit limit of the 4096-entry tables.
		if (minCodeSize < 1 || minCodeSize > 11)
			throw new IOException("Bad LZW code size");
		byte[] out = new byte[count];
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		// One larger than the tables, so a full chain plus the extra first index fits.
		byte[] stack = new byte[4097];
		// For a minimum size of 8: clear is 256, end is 257, the first free code is 258, and codes
		// start 9 bits wide.
		int clear = 1 << minCodeSize, end = clear + 1;
		int available = clear + 2, codeSize = minCodeSize + 1, codeMask = (1 << codeSize) - 1;
		int old = -1, first = 0, bits = 0, datum = 0, blockEnd = p, n = 0;
		// Codes below clear are roots that stand for one index each.
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;
		while (n < count) {
			while (bits < codeSize) {
				// blockEnd marks where the current sub-block stops; reaching it reads the next
				// length byte, and a 0 length ends the data with the rest of out left 0.
				if (p >= blockEnd) {
					if (p >= data.length || data[p] == 0)
						return out;
					blockEnd = p + 1 + (data[p] & 0xFF);
					p++;
				}
				if (p >= data.length)
					return out;
				// Codes are packed least significant bit first, so each new byte goes above the
				// bits still held.
				datum |= (data[p++] & 0xFF) << bits;
				bits += 8;
			}
			int code = datum & codeMask;
			datum >>= codeSize;
			bits -= codeSize;
			// Clear resets the table and the width; the next code is again decoded as a plain
			// root.
			if (code == clear) {
				codeSize = minCodeSize + 1;
				codeMask = (1 << codeSize) - 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			if (code == end)
				break;
			// The first code after a clear has no previous string to extend, so it must be a root.
			if (old == -1) {
				if (code >= clear)
					throw new IOException("Bad LZW code");
				out[n++] = suffix[code];
				old = first = code;
				continue;
			}
			int in = code, top = 0;
			if (code > available)
				throw new IOException("Bad LZW code");
			if (code == available) {
				// A code not in the table yet: the previous string plus its own first index.
				stack[top++] = (byte) first;
				code = old;
			}
			// Walks the chain back to a root, pushing suffixes; the stack holds the string in
			// reverse.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			// Once 4096 codes exist the table stops growing, and the width stays at 12 bits until
			// the next clear.
			if (available < 4096) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				// The width grows when the next free code needs one more bit: with 9-bit codes,
				// reaching 512 gives a width of 10 and codeMask 511 + 512 = 1023.
				if ((available & codeMask) == 0 && available < 4096) {
					codeSize++;
					codeMask += available;
				}
			}
			old = in;
			// Popping reverses the stack into the right order; n < count drops anything beyond the
			// image size.
			while (top > 0 && n < count)
				out[n++] = stack[--top];
		}
		return out;
	}
}
