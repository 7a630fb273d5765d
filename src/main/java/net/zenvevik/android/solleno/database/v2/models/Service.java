package net.zenvevik.android.solleno.database.v2.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Service implements Serializable
{
	public long ID;
	public long carId;
	public String location;
	public String actions;
	public long kilometers;
	public ServiceType type;
	public Calendar doneDate;
	public String mechanicName;
	public long cost;
	public RatingType rating;
	public String otherDetails;
	public ArrayList<String> photos = new ArrayList<String>();

	/**
	 * toString gives the display name, so use name() for the constant identifier.
	 */
	public enum ServiceType implements Serializable
	{
		MAINTENANCE(1, "Revizie periodica"),
		ITP(2, "ITP"),
		REPAIR(3, "Reparatii"),
		VULCANIZATION(4, "Vulcanizare"),
		OTHER(5, "Altceva");

		private int typeId;
		private String name;

		ServiceType(int typeId, String name)
		{
			this.typeId = typeId;
			this.name = name;
		}

		/**
		 * Method returns a ServiceType value based on the specified int typeId.
		 * 
		 * @param typeId
		 *            the typeId
		 * @return the ServiceType
		 */
		public static ServiceType getById(int typeId)
		{
			for (ServiceType type : values())
				if (typeId == type.getTypeId())
					return type;
			return null;
		}

		/**
		 * Gets the ID of the type.
		 * 
		 * @return the ID
		 */
		public int getTypeId()
		{
			return typeId;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * EMPTY holds id 0; real ratings run from 1 to 5.
	 */
	public enum RatingType implements Serializable
	{
		EMPTY(0, "unknown"),
		VERYPOOR(1, "Foarte slaba"),
		POOR(2, "Slaba"),
		FAIR(3, "Multumitoare"),
		GOOD(4, "Buna"),
		EXCELENT(5, "Foarte buna");

		private int typeId;
		private String name;

		RatingType(int typeId, String name)
		{
			this.typeId = typeId;
			this.name = name;
		}

		/**
		 * Method returns a RatingType value based on the specified int typeId.
		 * 
		 * @param typeId
		 *            the typeId
		 * @return the RatingType
		 */
		public static RatingType getById(int typeId)
		{
			for (RatingType type : values())
				if (typeId == type.getTypeId())
					return type;
			return null;
		}

		/**
		 * Gets the ID of the type.
		 * 
		 * @return the ID
		 */
		public int getTypeId()
		{
			return typeId;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}
}
