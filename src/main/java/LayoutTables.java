public interface LayoutTables {
   /**
    * These three tables each hold 36 values; being interface fields they are public, static and
    * final, but their elements remain writable.
    */
   int[] hubHotspots = new int[]{105, 85, 140, 60, 295, 50, 45, 70, 170, 55, 100, 35, 235, 140, 100, 60, 50, 40, 55, 70, 45, 110, 50, 60, 340, 168, 80, 80, 120, 145, 100, 60, 0, 215, 80, 60};
   int[] sizeTableB = new int[]{0, 0, 400, 240, 0, 0, 400, 240, 170, 40, 100, 57, 0, 0, 400, 240, 20, 40, 90, 80, 4, 110, 92, 64, 244, 202, 76, 36, 120, 145, 100, 60, 0, 202, 76, 36};
   int[] sizeTableC = new int[]{105, 101, 140, 33, 275, 60, 100, 95, 115, 48, 180, 37, 220, 140, 140, 100, 11, 34, 120, 65, 3, 108, 100, 64, 244, 202, 76, 36, 60, 142, 170, 70, 0, 202, 76, 36};
   int[] sizeTableD = new int[]{187, 183, 180, 176};
   // MicroEmulator's class rewriting turns a call to an interface's static method into one that
   // fails when the interface is initialised, and initialize() keeps nothing, so it is not called.
   boolean initialized = true;

   static boolean initialize() {
      // These locals are dropped on return, so calling this only yields true.
      int[] extraTableA = new int[]{102, 82, 82, 72, 62, 52, 42, 42, 42, 22};
      int[] extraTableB = new int[]{283, 278, 272, 266};
      return true;
   }
}
