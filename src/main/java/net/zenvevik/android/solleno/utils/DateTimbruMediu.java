/*
 * Computes pret_euro and pret_ron for a vehicle from its CategorieAuto, Combustibil, cmc,
 * VehicleAge, NormaPoluare and emisiiCO2. process picks one of two formulas. Formula 1 multiplies
 * emisiiCO2 by a rate that getB reads from a table indexed by CO2 range and cmc range. Formula 2
 * multiplies cmc by a rate from getE. Both then remove the VehicleAge percentage from getC,
 * pret_ron is pret_euro times curs_valutar, and a value outside every lookup range makes process
 * return null.
 */
package net.zenvevik.android.solleno.utils;

public class DateTimbruMediu {
	
	/**
	 * Fixed multiplier that turns each pret_euro into pret_ron; it is also copied into every
	 * response.
	 */
	private double curs_valutar = 4.4485;
	
	
	/**
	 * Formula 1 rates for EURO5, read as [row from euro5_index_co2][column from index_cmc] for
	 * both fuels; its 10 rows must stay aligned with the 10 ranges of euro5_index_co2.
	 */
	private double[][] EURO5_NORMA_POLUARE = {
			{0.30, 0.36, 0.45, 0.51, 0.60, 0.81, 0.99},
			{0.42, 0.50, 0.63, 0.71, 0.84, 1.13, 1.39},
			{0.54, 0.65, 0.81, 0.92, 1.08, 1.46, 1.78},
			{0.66, 0.79, 0.99, 1.12, 1.32, 1.78, 2.18},
			{0.78, 0.94, 1.17, 1.33, 1.56, 2.11, 2.57},
			{0.96, 1.15, 1.44, 1.63, 1.92, 2.59, 3.17},
			{1.26, 1.51, 1.89, 2.14, 2.52, 3.40, 4.16},
			{1.44, 1.73, 2.16, 2.45, 2.88, 3.89, 4.75},
			{1.62, 1.94, 2.43, 2.75, 3.24, 4.37, 5.35},
			{2.04, 2.45, 3.06, 3.47, 4.08, 5.51, 6.73}		
	};
	
	/**
	 * BENZINA rates for EURO4; like the EURO3 and DIESEL tables below, it has 9 rows matching
	 * euro4_3_index_co2 and 7 columns matching index_cmc.
	 */
	private double[][] EURO4_NORMA_POLUARE = {
			{1.80, 2.16, 2.70, 3.06, 3.60, 4.86, 5.94},
			{2.52, 3.02, 3.78, 4.28, 5.04, 6.80, 8.32},
			{3.24, 3.89, 4.86, 5.51, 6.48, 8.75, 10.69},
			{3.96, 4.75, 5.94, 6.73, 7.92, 10.69, 13.07},
			{4.68, 5.62, 7.02, 7.96, 9.36, 12.64, 15.44},
			{5.76, 6.91, 8.64, 9.79, 11.52, 15.55, 19.01},
			{7.56, 9.07, 11.34, 12.85, 15.12, 20.41, 24.95},
			{8.64, 10.37, 12.96, 14.69, 17.28, 23.33, 28.51},
			{9.72, 11.66, 14.58, 16.52, 19.44, 26.24, 32.08}		
	};
	
	private double[][] EURO3_NORMA_POLUARE = {
			{5.40, 6.48, 8.10, 9.18, 10.80, 14.58, 17.82},
			{7.56, 9.07, 11.34, 12.85, 15.12, 20.41, 24.95},
			{9.72, 11.66, 14.58, 16.52, 19.44, 26.24, 32.08},
			{11.88, 14.26, 17.82, 20.20, 23.76, 32.08, 39.20},
			{14.04, 16.85, 21.06, 23.87, 28.08, 37.91, 46.33},
			{17.28, 20.74, 25.92, 29.38, 34.56, 46.66, 57.02},
			{22.68,27.22,34.02,38.56,45.36,61.24,74.84},
			{25.92,31.10,38.88,44.06,51.84,69.98,85.54},
			{29.16,34.99,43.74,49.57,58.32,78.73,96.23}		
	};
	
	/**
	 * Chosen instead of EURO4_NORMA_POLUARE when combustibil is DIESEL, with the same layout.
	 */
	private double[][] EURO4_NORMA_POLUARE_DIESEL = {
			{3.15, 3.78, 4.73, 5.36, 6.30, 8.51, 10.40},
			{4.41, 5.29, 6.62, 7.50, 8.82, 11.91, 14.55},
			{5.67, 6.80, 8.51, 9.64, 11.34, 15.31, 18.71},
			{6.93, 8.32, 10.40, 11.78, 13.86, 18.71, 22.87},
			{8.19, 9.83, 12.29, 13.92, 16.38, 22.11, 27.03},
			{10.08, 12.10, 15.12, 17.14, 20.16, 27.22, 33.26},
			{13.23, 15.88, 19.85, 22.49, 26.46, 35.72, 43.66},
			{15.12, 18.14, 22.68, 25.70, 30.24, 40.82, 49.90},
			{17.01, 20.41, 25.52, 28.92, 34.02, 45.93, 56.13}		
	};
	
	private double[][] EURO3_NORMA_POLUARE_DIESEL = {
			{9.45, 11.34, 14.18, 16.07, 18.90, 25.52, 31.19},
			{13.23, 15.88, 19.85, 22.49, 26.46, 35.72, 43.66},
			{17.01, 20.41, 25.52, 28.92, 34.02, 45.93, 56.13},
			{20.79, 24.95, 31.19, 35.34, 41.58, 56.13, 68.61},
			{24.57,29.48,36.86,41.77,49.14,66.34,81.08},
			{30.24,36.29,45.36,51.41,60.48,81.65,99.79},
			{39.69,47.63,59.54,67.47,79.38,107.16,130.98},
			{45.36,54.43,68.04,77.11,90.72,122.47,149.69},
			{51.03,61.24,76.55,86.75,102.06,137.78,168.40}
	};
	
	
	
	/**
	 * Formula 2 rates for M1, one entry per index_cmc_euro012 range; getE also uses the EURO2
	 * array for EURO3, EURO4 and EURO5.
	 */
	private double [] EURO2_NORMA_POLUARE_BENZINA = {3.0, 3.5, 4.0, 4.3, 4.6, 4.9};
	private double [] EURO1_NORMA_POLUARE_BENZINA = {2.9, 3.3, 3.8, 4.2, 4.4, 4.5};
	private double [] NON_EURO_NORMA_POLUARE_BENZINA = {2.8, 3.2, 3.7, 4.0, 4.2, 4.3};		
	
	
	/**
	 * DIESEL counterparts of the three arrays above, with the same 6-entry layout.
	 */
	private double [] EURO2_NORMA_POLUARE_DIESEL = {5.25, 6.13, 7.00,7.53,8.02, 8.58};
	private double [] EURO1_NORMA_POLUARE_DIESEL = {5.08, 5.78, 6.65, 7.35, 7.70, 7.88};
	private double [] NON_EURO_NORMA_POLUARE_DIESEL = {4.90, 5.60, 6.48, 7.00, 7.35, 7.53};
	
	
	

	
	/**
	 * Inclusive emisiiCO2 ranges, scanned in order with the first match winning: 210 lands in row
	 * 8, not row 9, and values below 0 or above 9999 match nothing.
	 */
	private int[][] euro5_index_co2 = {
		{0, 110},
		{111, 120},
		{121, 130},
		{131, 140},
		{141, 150},
		{151, 165},
		{166, 180},
		{181, 195},
		{196, 210},
		{210, 9999}
	};
	
	/**
	 * Same scan for EURO3 and EURO4; 155 falls in row 3 because {141, 155} comes before {155,
	 * 170}.
	 */
	private int[][] euro4_3_index_co2 = {
		{0, 110},
		{111, 125},
		{126, 140},
		{141, 155},
		{155, 170},
		{171, 185},
		{186, 200},
		{201, 215},
		{216, 9999}
	};	
	
	/**
	 * cmc ranges giving the column of the formula 1 tables; for example cmc 1400 is column 2 and
	 * cmc 1401 is column 3.
	 */
	private int[][] index_cmc = {
		{0, 1000},
		{1001, 1200},
		{1201, 1400},
		{1401, 1600},
		{1601, 2000},
		{2001, 3000},
		{3001, 9999}
	};
	
	/**
	 * cmc ranges for the 6-entry M1 formula 2 arrays; the first range covers 0 to 1200, so this
	 * list is one shorter than index_cmc.
	 */
	private int[][] index_cmc_euro012 = {
		{0, 1200},
		{1201, 1400},
		{1401, 1600},
		{1601, 2000},
		{2001, 3000},
		{3001, 9999}
	};
	
	
	/**
	 * Result of process; as a non-static inner class it can only be created with an enclosing
	 * DateTimbruMediu instance.
	 */
	public class TimbruMediuResponse {
		public double curs_valutar = 0;
		public double pret_euro = 0;
		public double pret_ron = 0;
	}
	
	
	
	/**
	 * Flat per-cmc rates that getE uses for every category except M1, whatever the fuel or cmc
	 * range.
	 */
	private enum timbru_mediu_pentru_tip_ciudat {

		NON_EURO(9.00, "NON EURO"),
		EURO1(4.00, "EURO 1"),
		EURO2(2.00, "EURO 2"),
		EURO3(0.50, "EURO 3"),
	    EURO4(0.25, "EURO 4"),
	    EURO5(0.05, "EURO 5");
		

	    private double typeId;
		private String name;

		private timbru_mediu_pentru_tip_ciudat(double typeId, String name) {
	        this.typeId = typeId;
	        this.name = name;
	    }

	    public double getValoare() {
	        return typeId;
	    }

	    @Override
	    public String toString() {
	        return name;
	    }
	}
	
	public enum CategorieAuto {

		M1(1, "Autoturism"),
		M2(2, "Transp marfa 0 - 3,5 t"),
		M3(3, "Transp marfa 3,51 - 7,5 t/ 9-23 locuri"),
		N1(4, "Transp marfa cu 7,51 - 12,0 t/ peste 23 locuri"),
		N2(5, "Transp marfa cu MTMA >= 12,0 t, cu maximum 3 axe (inclusiv)"),
		N3(6, "Transp marfa, cu MTMA >= 12,0 t, cu minimum 4 axe (inclusiv)");

		
		

	    private int typeId;
		private String name;

		private CategorieAuto(int typeId, String name) {
	        this.typeId = typeId;
	        this.name = name;
	    }

	    public int getTypeId() {
	        return typeId;
	    }

	    @Override
	    public String toString() {
	        return name;
	    }
	}
	
	public enum CategorieSolleNoVinieta {

		A(1, "autoturisme"),
		B(2, "transport marfa 0.0t<MTMA<=3.5t"),
		C(3, "transport marfa 3.5t<MTMA<=7.5t"),
		D(4, "transport marfa 7.5t<MTMA<12.0t"),
		E(5, "transport marfa cu MTMA >=12.0t, cu maximum 3 axe (inclusiv)"),
		F(6, "transport marfa cu MTMA >=12.0t, cu minimum 4 axe (inclusiv)"),
		G(7, "vehicule de transport persoane cu 9-23 locuri pe scaune"),
		H(8, "vehicule de transport persoane cu mai mult de 23 locuri pe scaune");
	
		
		

	    private int typeId;
		private String name;

		private CategorieSolleNoVinieta(int typeId, String name) {
	        this.typeId = typeId;
	        this.name = name;
	    }

	    public int getTypeId() {
	        return typeId;
	    }

	    @Override
	    public String toString() {
	        return name;
	    }
	}
	
	
	public enum Combustibil {

		BENZINA(1, "Benzina"),
		DIESEL(2, "Diesel");
		


	    private int typeId;
		private String name;

		private Combustibil(int typeId, String name) {
	        this.typeId = typeId;
	        this.name = name;
	    }

	    public int getTypeId() {
	        return typeId;
	    }

	    @Override
	    public String toString() {
	        return name;
	    }
	}
	
	/**
	 * reducere is the percentage removed from the price, applied as (100 - reducere) / 100; it
	 * rises from 0 for NOUA to 90, so anii14_15 and PESTE_15 keep 10%.
	 */
	public enum VehicleAge {

		NOUA(1, 0, "noua"), luna1(2, 3, "1 luna"), luni1_3(3, 5, "1 - 3 luni"), luni3_6(4, 8, "3 - 6 luni"), luni6_9(5, 10, "6 - 9 luni"), luni9_12(6, 13, "9 - 1 an"),
		anii1_2(7, 21, "1 - 2 ani"), anii2_3(8, 28, "2 - 3 ani"), anii3_4(9, 33, "3 - 4 ani"), anii4_5(10, 38, "4 - 5 ani"),
		anii5_6 (11, 43, "5 - 6 ani"), anii6_7 (12, 49, "6 - 7 ani"), anii7_8 (13, 55, "7 - 8 ani"), anii8_9 (14, 61, "8 - 9 ani"),
		anii9_10(15, 66, "9 - 10 ani"), anii10_11(16, 73, "10 - 11 ani"), anii11_12(17, 79, "11 - 12 ani"),
		anii12_13(18, 84, "12 - 13 ani"), anii13_14(19, 89, "13 - 14 ani"), anii14_15(20, 90, "14 - 15 ani"), PESTE_15(21, 90, "peste 15 ani");
		


	    private int typeId;
	    private int reducere;
		private String name;

		private VehicleAge(int typeId, int reducere, String name) {
	        this.typeId = typeId;
	        this.reducere = reducere;
	        this.name = name;
	    }

	    public int getID() {
	        return typeId;
	    }
	    
	    public int getReducere() {
	        return reducere;
	    }

	    @Override
	    public String toString() {
	        return name;
	    }
	}
	
	
	
	/**
	 * typeId does not follow declaration order (ELECTRICA is 1, NON_EURO 13), so it differs from
	 * ordinal().
	 */
	public enum NormaPoluare {

		EURO1(2, "EURO 1"), EURO2(3, "EURO 2"), EURO3(4, "EURO 3"), EURO4(5, "EURO 4"), EURO5(6, "EURO 5"), NON_EURO(13, "Non-euro"), ELECTRICA(1, "Hibrida/Electrica");
		
	    

	    private int typeId;
		private String name;

		private NormaPoluare(int typeId, String name) {
	        this.typeId = typeId;
	        this.name = name;
	    }

	    public int getTypeId() {
	        return typeId;
	    }

	    @Override
	    public String toString() {
	        return name;
	    }
	}
	
	
	/**
	 * Finds the first indexCO2 range holding emisiiCO2 and the first index_cmc range holding cmc,
	 * then reads the table for the norm and fuel; EURO5 ignores the fuel. A norm outside EURO3 to
	 * EURO5 leaves 0. indexCO2 must have as many rows as the table it is paired with, or the read
	 * goes out of bounds.
	 */
	private double getB(NormaPoluare poluare, Combustibil combustibil, int [][] indexCO2, int emisiiCO2, int cmc) {
		
		double rez = 0;
		int row = -1;
		int col = -1;
		
		for (int i = 0; i < indexCO2.length; i++) {
			if (emisiiCO2>=indexCO2[i][0] && emisiiCO2<=indexCO2[i][1]) {
				row = i;
				break;
			}
		}
		
		for (int i = 0; i < index_cmc.length; i++) {
			if (cmc>=index_cmc[i][0] && cmc<=index_cmc[i][1]) {
				col = i;
				break;
			}
		}
		
		if (row!=-1 && col!=-1) {
		
			if (poluare==NormaPoluare.EURO3) {
				
				if (combustibil==Combustibil.DIESEL) {
					rez = EURO3_NORMA_POLUARE_DIESEL[row][col];
				}
				else
					if (combustibil==Combustibil.BENZINA){
						rez = EURO3_NORMA_POLUARE[row][col];
					}
				
			}
			
			if (poluare==NormaPoluare.EURO4) {
				
				if (combustibil==Combustibil.DIESEL) {
					rez = EURO4_NORMA_POLUARE_DIESEL[row][col];
				}
				else
					if (combustibil==Combustibil.BENZINA){
						rez = EURO4_NORMA_POLUARE[row][col];
					}
				
			}
			
			if (poluare==NormaPoluare.EURO5) {
				rez = EURO5_NORMA_POLUARE[row][col];
			}
			
			
		} else {
			rez = -1;//pentru cazul in care nu a putut fi determinat un indice 
		}
		
		return rez;
		
	}
	
	
	private int getC(VehicleAge age) {
		
		return age.getReducere();
		
	}
	
	
	/**
	 * For M1, looks up cmc in index_cmc_euro012 and reads the per-cmc rate for fuel and norm,
	 * returning -1 if cmc is outside every range. Other categories get a flat rate from
	 * timbru_mediu_pentru_tip_ciudat chosen by norm alone. A norm with no case, such as ELECTRICA,
	 * leaves 0.
	 */
	private double getE(CategorieAuto categorieAuto, NormaPoluare poluare, Combustibil combustibil,int cmc) {
		
		double rez = 0;
		
		if (categorieAuto==CategorieAuto.M1) {
			
			int row = -1;
			for (int i = 0; i < index_cmc_euro012.length; i++) {
				if (cmc>=index_cmc_euro012[i][0] && cmc<=index_cmc_euro012[i][1]) {
					row = i;
					break;
				}
			}
			
			if (row!=-1) {
				
				switch (combustibil) {
					case BENZINA:
														
						
						switch (poluare) {
							
						case EURO1: rez = EURO1_NORMA_POLUARE_BENZINA[row]; break;
						case EURO2: 
						case EURO3:
						case EURO4:
						case EURO5:	
									rez = EURO2_NORMA_POLUARE_BENZINA[row]; break;
						case NON_EURO: rez = NON_EURO_NORMA_POLUARE_BENZINA[row]; break;
						
						}
						
						break;
					case DIESEL:
														
						switch (poluare) {
						case EURO1: rez = EURO1_NORMA_POLUARE_DIESEL[row]; break;
						case EURO2: 
						case EURO3:
						case EURO4:
						case EURO5:	
						
									rez = EURO2_NORMA_POLUARE_DIESEL[row]; break;
							
						case NON_EURO: rez = NON_EURO_NORMA_POLUARE_DIESEL[row]; break;
						
						}
						
						
						break;
						
				}//switch
							
				
			} else {
				rez = -1;//pentru cazul in care nu a putut fi determinat un indice 
			}//if row
			
			
			
			
			
		} else { //cazul pentru categoriile de autoturisme diferita de M1, la care, indiferent de cmc, stabilesc o valoare constanta, in raport de norma de poluare.
		
			
			switch (poluare) {
			
			case EURO2: rez = timbru_mediu_pentru_tip_ciudat.EURO2.getValoare(); break;
			case EURO3: rez = timbru_mediu_pentru_tip_ciudat.EURO3.getValoare(); break;
			case EURO4: rez = timbru_mediu_pentru_tip_ciudat.EURO4.getValoare(); break;
			case EURO5:rez = timbru_mediu_pentru_tip_ciudat.EURO5.getValoare(); break;
			case EURO1:	rez = timbru_mediu_pentru_tip_ciudat.EURO1.getValoare(); break;
			case NON_EURO:	rez = timbru_mediu_pentru_tip_ciudat.NON_EURO.getValoare(); break;
			}
			
		}
		
		return rez;
		
	}
	
	
	/**
	 * Example: A 130, B 4.86, C 28 gives 130 * 4.86 * 72 / 100 = 454.896.
	 */
	private double formula1(double A, double B, double C) {
		return (((A*B*(100-C))/100));
	}
	
	
	/**
	 * Example: N2 at EURO3 (E 0.50), cmc 5000, anii4_5 (C 38) gives 0.50 * 5000 * 62 / 100 = 1550.
	 */
	private double formula2(double D, double E, double C) {
		return (((E*D*(100-C))/100));
	}
	
	
	/**
	 * Trace: M1, BENZINA, EURO4, cmc 1400, emisiiCO2 130 and anii2_3 give formula 1; row 2, column
	 * 2 yields B 4.86, and with C 28 pret_euro is 454.896 and pret_ron about 2023.60.
	 */
	public TimbruMediuResponse process(CategorieAuto categorieAuto, Combustibil combustibil, int cmc, VehicleAge age, NormaPoluare poluare, int emisiiCO2) {
		
		double A = emisiiCO2;
		// Empty default; only formula 1 reads it, and each case that selects formula 1 also
		// assigns a real index.
		int[][] indexCO2 = new int[0][];
		int formula = 0;
		
		switch (categorieAuto) {
		
			case M1:
			
				// ELECTRICA has no case here, so formula stays 0; unless emisiiCO2 is 0, neither
				// branch below runs and the response keeps zero prices.
				switch (poluare) {
					case EURO4:
					case EURO3: formula = 1; indexCO2 = euro4_3_index_co2; break; 
					case EURO2:  
					case EURO1:
					case NON_EURO: formula = 2; break;
					case EURO5: formula = 1; indexCO2 = euro5_index_co2; break;
				}
			
				break;
			
			case M2:
			case M3:
			case N1:
			case N2:
			case N3:
				formula = 2;
		
				break;
				
		}
		
		// An emisiiCO2 of 0 overrides the choice above for every category and norm; for M1 at
		// EURO3 to EURO5, getE then reads the EURO2 arrays.
		if (emisiiCO2==0) 
			formula = 2;
		
		double C = 0;
		double B = 0;
		double E = 0;
		double D = 0;
		TimbruMediuResponse returnData = new TimbruMediuResponse();
		returnData.curs_valutar = curs_valutar;
		
		if (formula==1) {
			B  = getB(poluare, combustibil, indexCO2, emisiiCO2, cmc);
			// -1 is the failure marker from getB; no table entry is -1, so the exact comparison
			// cannot misfire.
			if (B==-1) {
				return null;
			}
			C = getC(age);
			returnData.pret_euro = formula1(A, B, C);
			returnData.pret_ron = returnData.pret_euro * curs_valutar;
			 
		} else
			if (formula==2) {
				E = getE(categorieAuto, poluare, combustibil, cmc);
				if (E==-1) {
					return null;
				}
				D = cmc;
				C = getC(age);
				returnData.pret_euro = formula2(D, E, C);
				returnData.pret_ron = returnData.pret_euro * curs_valutar;
				
			}
						
		
		return returnData;
		
		
		
		
	}
	
	
	
	
	
	

}
