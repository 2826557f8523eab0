/*
 * Wraps an SQLite file holding user, app, order and metadata tables. A db_info row records whether
 * stored fields are AES-encrypted and with which key. openDatabase creates any missing tables and
 * then calls loadDbInfo, which either writes that row from the current infoType and encrypted
 * fields or reads them back from it. decodeField then uses the loaded flag and key to turn stored
 * text into plain text. execSql and query log failures and return false or null instead of
 * throwing.
 */
package cn.jj.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jj.log.Base64;
import cn.jj.log.Logger;
import cn.jj.result.StringStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class LocalDatabase
{
    /**
     * Plain holder for an id plus token and expiry values, all kept as strings.
     */
    public static class DbInfoRow
    {
	    public String id;
	    public String accessToken;
	    public String refreshToken;
	    public String accessExpires;
	    public String refreshExpires;
    }
    
    public SQLiteDatabase database;
    /**
     * infoType and encrypted must be set before openDatabase on a new file, because loadDbInfo
     * writes them into db_info. On an existing file they are replaced by the stored values.
     */
    public int infoType;
    public byte[] aesKey;
    public boolean encrypted;

    private static final String SQL_GET_DBINFO = "select * from db_info where id = \"%s\" ;";

    private static final String INFOID_1000 = "1000";

    private static final String SQL_UPDATE_DBINFO = "replace into db_info(id, info1, info2, info3, info4) values (?,?,?,?,?) ;";
    
    public LocalDatabase()
    {
    	
    }
    
    /**
     * Returns false if opening, table creation or loadDbInfo throws; database may already be
     * assigned in that case.
     */
    public boolean openDatabase(String path)
    {
    	boolean ret = true;
    	try
    	{
	        //打开sqlite数据库，可以是一个现有的数据库，也可以是新建数据库
	    	database = SQLiteDatabase.openOrCreateDatabase(path, null);
	    	
	        //创建所需数据库表
	    	database.execSQL("create table if not exists user_conf(user_id text primary key, login_param text, acc_token text, ref_token text, acc_expires text, ref_expires text, reserve1 text, reserve2 text) ;");
	    	database.execSQL("create table if not exists app_conf(app_package text primary key, user_id text, pay_conf text, reserve1 text, reserve2 text) ;");
	    	database.execSQL("create table if not exists order_history(id integer primary key autoincrement, app_order text, order_detail text, jj_order text, order_time text, status text, user_id text, app_package text, reserve1 text, reserve2 text) ;");
	    	database.execSQL("create table if not exists db_info(id text primary key, info1 text, info2 text, info3 text, info4 text)");

	        loadDbInfo();
    	}
    	catch(Exception e)
    	{
    		Logger.log(0, Logger.getCallerTag("CombPlatShareDB"), 
    				"open database exception:" + e.toString());
    		ret = false;
    	}
    	
    	return ret;
    }

	public void loadDbInfo()
	{
		// The id is always the constant "1000", so each file has a single metadata row.
		String sql = String.format(Locale.getDefault(), SQL_GET_DBINFO, INFOID_1000);
		List<StringStore> defaultResult = query(sql, "info1", "info2", "info3");
        StringStore dbInfoRow = null;
        if (defaultResult != null && !defaultResult.isEmpty())
        {
            dbInfoRow = defaultResult.get(0);
        }
        
        String keySql = "";
        String encryptedSql = "0";
        // 无记录时写入当前配置，需要加密时生成AES密钥
        if (dbInfoRow == null)
        {
            // A key is generated only for a new file that asks for encryption. It is saved
            // Base64-encoded so that later opens decrypt with the same key.
            if (encrypted)
            {
                encryptedSql = "1";
                try
                {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                    keyGenerator.init(128); // 要生成多少位，只需要修改这里即可128, 192或256
                    SecretKey secretKey = keyGenerator.generateKey();
                    byte[] encodedKey = secretKey.getEncoded();
                    aesKey = encodedKey;
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    // Fallback key: 16 random letters give 16 ASCII bytes, which is the 128-bit
                    // length AES accepts.
                    aesKey = CommonUtils.randomString("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", 16).getBytes();
                }

                keySql = Base64.encode(aesKey);
            }

            sql = SQL_UPDATE_DBINFO;
            // Example: infoType 2 with encryption writes ("1000","2","1",<Base64 key>,""). Without
            // encryption it writes ("1000","2","0","","").
            String[] bindObjects = new String[5];
            bindObjects[0] = INFOID_1000;
            bindObjects[1] = String.valueOf(infoType);
            bindObjects[2] = encryptedSql;
            bindObjects[3] = keySql;
            bindObjects[4] = "";

            execSql(sql, bindObjects);
        }

        if (dbInfoRow != null)
        {
            // An info1 value that does not parse loads as -1, through parseIntSafe.
            infoType = CommonUtils.parseIntSafe(dbInfoRow.lookup("info1"));
            encryptedSql = dbInfoRow.lookup("info2");
            // Only the exact text "1" turns encryption on.
            encrypted = encryptedSql.equals("1");
            if (encrypted)
            {
                keySql = dbInfoRow.lookup("info3");
                aesKey = Base64.decode(keySql);
            }
        }
	}

    /**
     * With encryption off, data passes through unchanged. With it on, aesDecrypt gives "" for
     * anything that fails to decode or decrypt.
     */
    public String decodeField(String data)
    {
        return encrypted ? CommonUtils.aesDecrypt(aesKey, data) : data;
    }

	/**
	 *  执行SQL语句，bindArgs为空时不绑定参数
	 * @param sql
	 * @param bindArgs
	 * @return 是否执行成功
	 */
	public final boolean execSql(String sql, Object[] bindArgs)
	{
		boolean ret = false;

		if (database == null)
		{
			return ret;
		}

		if (CommonUtils.isNullOrEmpty(sql))
		{
			return ret;
		}
		
		try
		{
			// Null bindArgs runs the statement as literal SQL. Otherwise the values are bound to
			// its ? placeholders in order.
			if (bindArgs == null)
			{
				database.execSQL(sql);
			}
			else
			{
				database.execSQL(sql, bindArgs);
			}
			
			ret = true;
		}
		catch (Exception e)
		{
			Logger.log(0, Logger.getCallerTag("CombPlatShareDB"), 
							"execSQL encounter exception:" + e.toString(), 
							"sql:" + sql);
		}

		return ret;
	}
	
	/**
	 * Returns null, not an empty list, when the database is not open, sql is empty, rawQuery
	 * throws, or no rows match, so callers must null-check. Each row becomes a StringStore holding
	 * only the requested columns.
	 */
	public List<StringStore> query(String sql, String... fildNames)
	{
		if (database == null)
		{
			return null;
		}

		if (CommonUtils.isNullOrEmpty(sql))
		{
			return null;
		}

		Cursor cursor = null;
		try
		{
			cursor = database.rawQuery(sql, null);
		}
		catch (Exception e)
		{
			Logger.log(0, Logger.getCallerTag("CombPlatShareDB"), 
					"rawQuery database exception:" + e.toString());
		}
		
		if (cursor == null)
		{
			return null;
		}

		List<StringStore> result = null;
		if (cursor.getCount() > 0)
		{
			result = new ArrayList<StringStore>();
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				StringStore store = new StringStore();
				for (String fld : fildNames)
				{
					try
					{
						// An absent column gives index -1 and getString throws. The error is
						// logged and that key is left out of the row.
						int index = cursor.getColumnIndex(fld);
						String value = cursor.getString(index);
						store.values.put(fld, value);
					}
					catch (Exception e)
					{
						Logger.log(0, Logger.getCallerTag("CombPlatShareDB"), 
								"do query exception:" + e.toString());
					}
				}
				
				result.add(store);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		return result;
	}
}
