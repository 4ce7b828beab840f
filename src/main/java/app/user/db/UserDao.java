/*
 * Room data access interface for the users table, keyed by id. It covers insert, lookup of one id
 * or many ids, and delete by id. Room's generated implementation supplies the SQL bodies.
 */
package app.user.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface UserDao
{
  @Insert(onConflict = 1)
  public abstract void insert(@NotNull User user);
  
  /**
   * Returns null when no row has the id.
   */
  @Query(value="SELECT * FROM users WHERE id = :key")
  @Nullable
  public abstract User findById(@NotNull String key);
  
  @Query(value="SELECT * FROM users WHERE id IN (:keys)")
  @NotNull
  public abstract ArrayList<User> findByIds(@NotNull ArrayList<String> keys);
  
  @Query(value="DELETE FROM users WHERE id = :key")
  public abstract void deleteById(@NotNull String key);
}
