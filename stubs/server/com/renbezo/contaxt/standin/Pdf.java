/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: a minimal PDF writer (text lines in
 * Helvetica on A4 pages) for the attendee list.
 */
package com.renbezo.contaxt.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {

	private static final int PAGE_WIDTH = 595;
	private static final int PAGE_HEIGHT = 842;
	private static final int MARGIN = 56;
	private static final int LEADING = 15;
	private static final int LINES_PER_PAGE = (PAGE_HEIGHT - 2 * MARGIN) / LEADING;
	private static final Charset WIN_ANSI = Charset.forName("windows-1252");

	/** One line of text; bold lines use Helvetica-Bold. */
	static final class Line {
		final String text;
		final boolean bold;
		final int size;

		Line(String text, boolean bold, int size) {
			this.text = text;
			this.bold = bold;
			this.size = size;
		}
	}

	private Pdf() {
	}

	static byte[] document(String title, List<Line> lines) {
		List<List<Line>> pages = new ArrayList<>();
		List<Line> page = new ArrayList<>();
		for (Line line : lines) {
			if (page.size() == LINES_PER_PAGE) {
				pages.add(page);
				page = new ArrayList<>();
			}
			page.add(line);
		}
		pages.add(page);

		// Objects: 1 catalog, 2 pages, 3 font, 4 bold font, 5 info, then per page: page, content.
		List<byte[]> objects = new ArrayList<>();
		int pageCount = pages.size();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pageCount; i++) {
			kids.append(6 + 2 * i).append(" 0 R ");
		}
		objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
		objects.add(ascii("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageCount + " >>"));
		objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
		objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"));
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.writeBytes(ascii("<< /Title "));
		info.writeBytes(string(title));
		info.writeBytes(ascii(" /Producer (contaxt server stand-in) >>"));
		objects.add(info.toByteArray());
		for (int i = 0; i < pageCount; i++) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			int y = PAGE_HEIGHT - MARGIN;
			for (Line line : pages.get(i)) {
				content.writeBytes(ascii("BT /" + (line.bold ? "F2 " : "F1 ") + line.size + " Tf " + MARGIN + " " + y + " Td "));
				content.writeBytes(string(line.text));
				content.writeBytes(ascii(" Tj ET\n"));
				y -= LEADING;
			}
			byte[] stream = content.toByteArray();
			objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "] "
					+ "/Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (7 + 2 * i) + " 0 R >>"));
			ByteArrayOutputStream streamObject = new ByteArrayOutputStream();
			streamObject.writeBytes(ascii("<< /Length " + stream.length + " >>\nstream\n"));
			streamObject.writeBytes(stream);
			streamObject.writeBytes(ascii("\nendstream"));
			objects.add(streamObject.toByteArray());
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(ascii("%PDF-1.4\n"));
		out.writeBytes(new byte[] { '%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n' });
		long[] offsets = new long[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = out.size();
			out.writeBytes(ascii((i + 1) + " 0 obj\n"));
			out.writeBytes(objects.get(i));
			out.writeBytes(ascii("\nendobj\n"));
		}
		long xref = out.size();
		StringBuilder table = new StringBuilder();
		table.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (long offset : offsets) {
			table.append(String.format("%010d 00000 n \n", offset));
		}
		table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info 5 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		out.writeBytes(ascii(table.toString()));
		return out.toByteArray();
	}

	/** A PDF literal string in WinAnsi; characters it lacks become '?'. */
	private static byte[] string(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('(');
		for (byte b : (text == null ? "" : text).getBytes(WIN_ANSI)) {
			if (b == '(' || b == ')' || b == '\\') {
				out.write('\\');
			}
			if (b == '\n' || b == '\r') {
				b = ' ';
			}
			out.write(b);
		}
		out.write(')');
		return out.toByteArray();
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
