/**
 * Plain field holder; unset fields stay false, zero or null.
 */
public final class Config {
	public boolean enabled;
	public int     count;
	public int     size;
	public boolean verbose;
	public boolean active;
	public byte    level;
	public boolean locked;
	public String  label;
	public String  title;
	public int     limit;
	public byte    mode;
	public byte    priority;
}
