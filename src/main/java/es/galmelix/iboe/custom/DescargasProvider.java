package es.galmelix.iboe.custom;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import es.galmelix.iboe.conf.BoeConstants;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Da al visor externo acceso de solo lectura a un PDF o EPUB descargado, que sigue siendo privado
 * de la app: el visor solo lee la uri que se le concede en el intent.
 */
public class DescargasProvider extends ContentProvider {

	public static final String AUTHORITY = "es.galmelix.iboe.descargas";

	/**
	 * @return la uri content:// de un fichero de la carpeta privada de la app
	 */
	public static Uri getUri(String fileName) {
		return Uri.parse("content://" + AUTHORITY + "/" + fileName);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// solo el nombre del fichero, siempre dentro de la carpeta privada
		File file = new File(getContext().getFilesDir(), new File(uri.getPath()).getName());
		// Always read-only, whatever mode is asked for. A missing file throws
		// FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		if (uri.getPath().endsWith(".pdf")) return BoeConstants.PDF_MIMETYPE;
		if (uri.getPath().endsWith(".epub")) return BoeConstants.EPUB_MIMETYPE;
		// Any other extension has no type.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only file access is offered: query and insert return null, while update and delete
		// change nothing.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
