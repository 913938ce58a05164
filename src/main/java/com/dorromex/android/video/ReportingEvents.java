/*
 * Defines the callbacks a video reporter receives for milestones, playback actions, closing,
 * clicks, errors and stop. Event stores one occurrence as an integer code with its data and later
 * replays it onto a ReportingEvents target. Event.report maps each code to exactly one callback,
 * passing percent, seconds or message as that callback needs.
 */
package com.dorromex.android.video;

/**
 * 
 * Interface that provides methods to be called on various video events
 * 
 * 
 */
public interface ReportingEvents
{
	public void setTitle(String title);
	
	public void started();

	public void firstQuartile();

	public void midPoint();

	public void thirdQuartile();

	public void complete();
	
	public void play(int percent);
		
	public void pause(int percent);
	
	public void skip(int percent);
	
	public void close(int percent, int seconds);
	
	public void click(String url);
	
	public void error(String message);

	public void onStop();

	

	/**
	 * Nested in an interface, so it is implicitly public and static and can be built without an
	 * outer instance.
	 */
	public class Event
	{
		public static final int EVENT_START = 1;
		public static final int EVENT_25 = 2;
		public static final int EVENT_50 = 3;
		public static final int EVENT_75 = 4;
		public static final int EVENT_COMPLETE = 5;
		public static final int EVENT_PLAY = 6;
		public static final int EVENT_PAUSE = 7;
		public static final int EVENT_CLOSE = 8;
		public static final int EVENT_ERR = 9;
		public static final int EVENT_SKIP = 10;
		public static final int EVENT_CLICK = 11;	
		
		private int event = 0;
		private int percent = -1;
		private int seconds = -1;
		private String message = "";

		private ReportingEvents events;

		/**
		 * Fields not used by the chosen code are ignored, so callers may pass any value for them,
		 * such as -1.
		 */
		public Event(ReportingEvents events,int event,int percent, int seconds, String message)
		{
			this.events = events;
			this.event = event;
			this.percent = percent;
			this.seconds = seconds;
			this.message = message;
		}

		public void report()
		{
			switch(event)
			{
			case EVENT_START : 
				events.started();
				break;
			case EVENT_25 :
				events.firstQuartile();
				break;
			case EVENT_50 :
				events.midPoint();
				break;
			case EVENT_75 :
				events.thirdQuartile();
				break;
			case EVENT_COMPLETE :
				events.complete();
				break;
			case EVENT_PLAY :
				events.play(percent);
				break;
			case EVENT_PAUSE :
				events.pause(percent);
				break;
			case EVENT_CLOSE :
				events.close(percent, seconds);
				break;
			case EVENT_ERR :
				events.error(message);
				break;	
			case EVENT_SKIP :
				events.skip(percent);
				break;
			case EVENT_CLICK :
				events.click(message);
				break;
			// Unknown codes, including 0, report nothing.
			default : 
				break;
			}
		}
	}
}
