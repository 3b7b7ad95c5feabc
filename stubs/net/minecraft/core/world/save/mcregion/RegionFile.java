// Stands in for the game engine's RegionFile: 32x32 chunks in 4 KiB sectors behind an offset table and a timestamp table; a chunk is its length, a compression byte (2, zlib) and the data.
package net.minecraft.core.world.save.mcregion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Holds the file open until {@link #close()}. */
public class RegionFile implements Closeable {
	private static final int SECTOR = 4096;
	@NotNull
	private final RandomAccessFile f;

	public RegionFile(@NotNull File file) {
		try {
			f = new RandomAccessFile(file, "rw");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		f.close();
	}

	/** The chunk's data, or null when its slot is empty. */
	@Nullable
	public DataInputStream getChunkDataInputStream(int x, int z) throws IOException {
		if (f.length() < 2 * SECTOR) {
			return null;
		}
		f.seek(4L * (x + z * 32));
		int offset = f.readInt();
		if (offset == 0) {
			return null;
		}
		f.seek((long) (offset >>> 8) * SECTOR);
		int length = f.readInt();
		if (length < 1 || length > (offset & 0xFF) * SECTOR - 4 || f.readByte() != 2) {
			throw new IOException("bad chunk header at " + x + ", " + z);
		}
		byte[] data = new byte[length - 1];
		f.readFully(data);
		return new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(data)));
	}

	/** A stream whose data is compressed and written into the chunk's slot when it is closed. */
	@NotNull
	public DataOutputStream getChunkDataOutputStream(int x, int z) {
		return new DataOutputStream(new DeflaterOutputStream(new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				writeChunk(x, z, toByteArray());
			}
		}));
	}

	/** Writes over the chunk's old sectors when the data fits there, else at the end of the file. */
	private void writeChunk(int x, int z, byte @NotNull [] data) throws IOException {
		if (f.length() < 2 * SECTOR) {
			f.setLength(2 * SECTOR);
		}
		int sectors = (data.length + 5 + SECTOR - 1) / SECTOR;
		f.seek(4L * (x + z * 32));
		int offset = f.readInt();
		int sector = offset != 0 && (offset & 0xFF) >= sectors ? offset >>> 8 : (int) ((f.length() + SECTOR - 1) / SECTOR);
		f.seek((long) sector * SECTOR);
		f.writeInt(data.length + 1);
		f.writeByte(2);
		f.write(data);
		f.setLength(Math.max(f.length(), (long) (sector + sectors) * SECTOR));
		f.seek(4L * (x + z * 32));
		f.writeInt(sector << 8 | sectors);
		f.seek(SECTOR + 4L * (x + z * 32));
		f.writeInt((int) (System.currentTimeMillis() / 1000));
	}
}
