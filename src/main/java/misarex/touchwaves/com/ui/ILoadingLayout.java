package misarex.touchwaves.com.ui;

public abstract interface ILoadingLayout
{
  public abstract int getContentSize();

  public abstract State getState();

  public abstract void onPull(float paramFloat);

  public abstract void setState(State paramState);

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
