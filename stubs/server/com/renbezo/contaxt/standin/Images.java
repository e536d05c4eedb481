/*
 * STAND-IN for the app's own server (REST on port 80, websocket on port 84), which can't be had.
 * Not part of the app; compiled with the tests. This file: images (avatars, logos, photo thumbnails)
 * decoded and scaled with javax.imageio / java.awt in headless mode.
 */
package com.renbezo.contaxt.standin;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

final class Images {

	/** Longest side of a photo thumbnail, in pixels. */
	static final int THUMB_MAX = 400;
	/** Longest side of a stored avatar or logo, in pixels. */
	static final int PICTURE_MAX = 800;
	/** Side of the round avatar with an alpha mask, in pixels. */
	static final int MASK_SIZE = 300;

	static {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	private Images() {
	}

	/** Decodes base64 (plain, MIME or a data: URI) into bytes; null when it is not base64. */
	static byte[] base64(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		int comma = s.indexOf(',');
		if (s.startsWith("data:") && comma > 0) {
			s = s.substring(comma + 1);
		}
		try {
			return Base64.getMimeDecoder().decode(s.replace('-', '+').replace('_', '/'));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Reads an image; null when the bytes are not an image ImageIO knows. */
	static BufferedImage read(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		try {
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** Scales down (never up) so that the longer side is at most max. */
	static BufferedImage fit(BufferedImage source, int max) {
		int w = source.getWidth();
		int h = source.getHeight();
		double scale = Math.min(1.0, (double) max / Math.max(w, h));
		int nw = Math.max(1, (int) Math.round(w * scale));
		int nh = Math.max(1, (int) Math.round(h * scale));
		BufferedImage target = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, nw, nh);
		g.drawImage(source, 0, 0, nw, nh, null);
		g.dispose();
		return target;
	}

	/** A square crop from the centre, scaled to size, outside the inscribed circle transparent. */
	static BufferedImage circle(BufferedImage source, int size) {
		int side = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - side) / 2;
		int y = (source.getHeight() - side) / 2;
		BufferedImage target = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = target.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.fill(new Ellipse2D.Double(0, 0, size, size));
		g.setComposite(AlphaComposite.SrcIn);
		g.drawImage(source, 0, 0, size, size, x, y, x + side, y + side, null);
		g.dispose();
		return target;
	}

	static byte[] jpeg(BufferedImage image) {
		return encode(image, "jpg");
	}

	static byte[] png(BufferedImage image) {
		return encode(image, "png");
	}

	private static byte[] encode(BufferedImage image, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(image, format, out)) {
				throw new IllegalStateException("No ImageIO writer for " + format);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
