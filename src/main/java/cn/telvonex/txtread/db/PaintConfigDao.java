/*
 * Saves and restores a PaintConfig in the "reading" SharedPreferences by reflection, using each
 * declared field's name as its key, so a new field of a supported type is stored without changes
 * here.
 */
package cn.telvonex.txtread.db;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telvonex.txtread.core.PaintConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class PaintConfigDao {
	public static void saveConfig(Context ctx,PaintConfig conf){
		SharedPreferences sp = ctx.getSharedPreferences("reading", Context.MODE_PRIVATE);
		SharedPreferences.Editor edi = sp.edit();
		Field[] fields = conf.getClass().getDeclaredFields();
		for(Field f : fields){
			Type fieldType = f.getGenericType();
			try{
				// Only int, long, String, boolean and float fields are stored. Any other type
				// throws inside the try, is printed, and the loop moves on to the next field, as
				// it also does when a field cannot be accessed.
				if(fieldType == Integer.TYPE){
					edi.putInt(f.getName(), f.getInt(conf));
				}else if(fieldType == Long.TYPE){
					edi.putLong(f.getName(), f.getLong(conf));
				}else if(fieldType == String.class){
					edi.putString(f.getName(), (String)f.get(conf));
				}else if(fieldType == Boolean.TYPE){
					edi.putBoolean(f.getName(), f.getBoolean(conf));
				}else if(fieldType == Float.TYPE){
					edi.putFloat(f.getName(), f.getFloat(conf));
				}else{
					throw new Exception("不支持的类型");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// commit writes all the puts at once, synchronously.
		edi.commit();
	}
	public static PaintConfig loadConfig(Context ctx){
		PaintConfig c = new PaintConfig();
		SharedPreferences sp = ctx.getSharedPreferences("reading", Context.MODE_PRIVATE);
		Field[] fields = PaintConfig.class.getDeclaredFields();
		for(Field f : fields){
			Type fieldType = f.getGenericType();
			try{
				if(fieldType == Integer.TYPE){
					// Each key falls back to the value a fresh PaintConfig holds, so a missing key
					// keeps the class default; on first run the result equals new PaintConfig().
					f.setInt(c, sp.getInt(f.getName(), f.getInt(c)));
				}else if(fieldType == Long.TYPE){
					f.setLong(c, sp.getLong(f.getName(), f.getLong(c)));
				}else if(fieldType == String.class){
					f.set(c,sp.getString(f.getName(), (String)f.get(c)));
				}else if(fieldType == Boolean.TYPE){
					f.setBoolean(c, sp.getBoolean(f.getName(), f.getBoolean(c)));
				}else if(fieldType == Float.TYPE){
					f.setFloat(c, sp.getFloat(f.getName(), f.getFloat(c)));
				}else{
					throw new Exception("不支持的类型");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return c;
	}
}
