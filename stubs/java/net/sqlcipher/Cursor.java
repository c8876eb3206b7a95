// Stand-in for SQLCipher for Android net.sqlcipher.Cursor (see net.sqlcipher.database.SQLiteDatabase:
// the stand-in stores data UNENCRYPTED in the platform SQLite).
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
