/*
 * Contract for a pull-to-refresh loading view: it reports its content size, tracks a State, and
 * receives onPull with a scale as the user drags.
 */
package misarex.touchwaves.com.ui;

public interface ILoadingLayout
{
  public abstract int getContentSize();

  public abstract State getState();

  public abstract void onPull(float scale);

  public abstract void setState(State state);

  public static enum State
  {
    @SuppressWarnings("unused")
	NONE,
    @SuppressWarnings("unused")
	RESET,
    @SuppressWarnings("unused")
	PULL_TO_REFRESH,
    @SuppressWarnings("unused")
	RELEASE_TO_REFRESH,
    @SuppressWarnings("unused")
	REFRESHING,
    @SuppressWarnings("unused")
	@Deprecated
    LOADING,
    @SuppressWarnings("unused")
	NO_MORE_DATA;
  }
}
