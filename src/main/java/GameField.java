/*
 * Runs one match of a single-screen arcade game on a 132 by 176 canvas, in which bubbles bounce in
 * lanes while a cannon at the bottom grabs, holds and throws them, and gameMode 3 adds a second
 * cannon on the top edge. Thirty-slot pools of enemies and score popups plus five puffs are reused
 * each round, and enemyCount marks how many slots are in use. The host must call startGameMode
 * before play and, once per frame, updateTimeDelta followed by runFrame. runFrame reads keys,
 * advances the round rules, timers, cannons and enemy physics, handles queued grab and throw
 * requests, spawns enemies, then draws end-of-round cards and saves scores once. Every timer is
 * driven by frameDelta, the elapsed milliseconds that updateTimeDelta measures.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameField
{

    /**
     * Host object: supplies the canvas key mask, the sound switch and image loading, and persists
     * scores through save().
     */
    public BPGameMIDlet midlet;
    /**
     * Shared generator behind randomInRange; it is static, so every GameField draws from one
     * sequence.
     */
    public static Random random = new Random();
    
    /**
     * Positions of panelImages 0 to 5 drawn by drawBackground, paired index by index with panelY.
     */
    public static final int[] panelX = { 0, 0, 112, 0, 0, 100 };
    /**
     * X of buttonImages[1 + buttonFrame] in the mode 0 HUD, indexed by buttonFrame 0 to 2.
     */
    public static final int[] buttonX = { 
     5, 7, 7
    };       
    /**
     * Offsets added to the hit animation's position, indexed by flameFrameIndex, which is below 5
     * whenever they are read.
     */
    public static final int[] flameX = { 0, 0, 0, 0, 0 };
    /**
     * Offsets for the aim-mode spark images, indexed by sparkIndex, which cycles 0 to 3.
     */
    public static final int[] sparkX = { 0, 0, 0, 0 };
    /**
     * One row per pair of background frames, chosen by cannonFrameIndex / 2 (rows 0 to 23): column
     * 0 is a part count, then image index, x and y; a count other than 1 would also read columns 4
     * to 6, but every row here holds one sprite at (58, 126).
     */
    public static final int[][] cannonFrameTable = { { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 },
     { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 },
     { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 },
     { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 },
     { 1, 0, 58, 126 }, { 1, 0, 58, 126 }, { 1, 0, 58, 126 } };
    /**
     * Y positions of panelImages 0 to 5; panelY[0] is also the height of the strip filled in mode
     * 3.
     */
    public static final int[] panelY = { 13, 13, 13, 123, 172, 144 };
    public static final int[] buttonY = { 0, 0, 0 };
    public static final int[] flameY = { 0, 0, 0, 0, 0 };
    public static final int[] sparkY = { 0, 0, 0, 0 };
    /**
     * Subtracted from the top cannon's x for recoil frames 0 to 2.
     */
    public static final int[] recoilX = { 
     0, -5, -5
    };     
    /**
     * Subtracted from the top cannon's y for recoil frames 0 to 2, lifting it off the edge as it
     * recoils.
     */
    public static final int[] recoilY = { 
     0, 2, 3
    };     
    /**
     * Added to the bottom cannon's x for recoil frames 0 to 2; slideX[2] also feeds the mirrored
     * position used in mode 2.
     */
    public static final int[] slideX = { 
     0, 5, 5
    };     
    /**
     * Five explosion frames, each a part count followed by triples of image index, x and y offset;
     * drawers subtract 8 from each offset, and every row holds one part.
     */
    public static final int[][] explosionFrameTable = { { 1, 0, 10, 10 }, { 1, 1, 8, 8 }, { 1, 2, 6, 6 },
     { 1, 3, 4, 4 }, { 1, 4, 2, 2 } };
    /**
     * Narrow the bounds handed to bounceOffWalls; they start at 0 and this class never changes
     * them.
     */
    public static int hitOffsetX, hitOffsetY;
    
    /**
     * When non-zero, activateAttack takes it as shotType instead of the enemy's frameIndex and
     * then clears it.
     */
    public int pendingAttack = 0;
    public int selectedEnemy = -1;
    /**
     * Five projectiles fired upward while puffsActive; drawPuffs moves them and tests them against
     * enemies.
     */
    public Puff puffs[];
	/**
	 * Fixed pool of 30 enemies; only indices below enemyCount are ever visited, and inactive slots
	 * are reused before enemyCount grows.
	 */
	public Bubble enemies[];
    /**
     * Score popups, indexed like the enemies and searched only below enemyCount; used stays true
     * through the explosion and floating-text phases.
     */
    public Popup popups[];
    
    /**
     * Static, so the menu images outlive any one GameField.
     */
    public static Image[] menuImages; 
    public Image[] enemyImages; 
    public Image[] cannonImages; 
    public Image cannonballImage; 
    public Image shellImage; 
    public Image sparkImage; 
    public Image[] panelImages; 
    public Image[] flameImages; 
    public Image[] smokeImages; 
    public Image pipeImage; 
    public Image[] bannerImages; 
    public Image[] aimImages; 
    public Image[] buttonImages; 
    public Image fuseImage; 
    public Image[] fuseProgressImages;
    public Image[] sparkleImages;
    public Image[] hitImages; 
    public Image[] progressImages; 
    public Image[] dropImages;
    public Image[] cannonSpriteImages; 
    public Image[] explosionImages; 
    public static Image gridImage; 
    public static Image portraitImage;
    /**
     * Bottom cannon recoil position 0 to 3; drawCannons maps it to image frame 3 - recoilStep,
     * clamped to 0..2.
     */
    public int recoilStep = 0;
    public int recoilStepRight = 0;
    /**
     * Animation counters advanced on every draw; each wraps at its own period in drawBackground or
     * drawHud.
     */
    public int progressTick = 0;
    public int sparkleTick = 0; 
    public int fallingCount = 0;
    public int fuseTick = 0;
    public int fuseProgressIndex = 0; 
    /**
     * Lane every new enemy is pushed into while randomLaneActive holds.
     */
    public int forcedLane = 0;
    /**
     * Index into the attack bar images (buttonImages[4 + shotType]) drawn while an attack runs.
     */
    public int shotType = 0;
    /**
     * Lane of the previous spawn, so initEnemy never puts two spawns in a row in the same lane.
     */
    public int lastLane = 0;
    /**
     * Upper bound, exclusive after offset, of the attack roll: randomInRange(3, 3 +
     * maxAttackTier), 3 to 9 for the tier 7 that resetRound sets.
     */
    public int maxAttackTier = 1;
    /**
     * Bottom cannon's left edge, kept within 0..100 by the movement code.
     */
    public int cannonX = 0;
    /**
     * Number of lanes enemies are spread over, 3 to 5; every enemy column stays below it.
     */
    public int laneCount = 3; 
    /**
     * High-water mark of used enemy slots; loops over enemies and popups stop here.
     */
    public int enemyCount = 0;
    /**
     * Points earned this round but not yet banked into score; the HUD shows score + pendingScore.
     */
    public int pendingScore = 0;
	/**
	 * Rule set 0 to 3: 0 is a timed round, 1 is endless, 2 and 3 are played over several rounds
	 * with wins counted.
	 */
	public int gameMode = 0; 
    public int level = 0;
	/**
	 * Value every enemy's spawnTime and baseTime are reset to when it is initialised or scored.
	 */
	public int spawnInterval = 5000;
    /**
     * Cap on active enemies and on enemyCount.
     */
    public int maxEnemies = 15;
    /**
     * Active enemy count in mode 1, used for the crowd warning, game over and the progress gauge.
     */
    public int airborneCount = 0;
    /**
     * Vertical position of the scrolling pipe image, moving up 6 px per frame and wrapping at 34.
     */
    public int pipeY = 114; 
    
    public int smokeIndex = 0; 
    public int bannerIndex = 0; 
    /**
     * Index of the enemy held by the bottom cannon, -1 when none.
     */
    public int leftGrabbedEnemy = -1; 
    public int score = 0; 
    public int opponentScore = 0; 
    /**
     * Spawn budget: each spawn in modes 0, 2 and 3 costs one, and the round is settled once it
     * reaches 0.
     */
    public int shotsLeft = 80; 
    
    /**
     * Index of the enemy held by the top cannon in mode 3, -1 when none.
     */
    public int rightGrabbedEnemy = -1; 
    public int cannonXRight = 0; 
    /**
     * In mode 3, 1 blocks the bottom cannon's keys and 2 the top cannon's; drawEnemies sets it
     * when a hold attack fires.
     */
    public int holdMode = 0; 
    /**
     * Round wins needed to end a mode 2 or 3 match.
     */
    public int roundsToWin = 3; 
    /**
     * Spawn budget at the start of the round, the divisor of the progress gauge.
     */
    public int maxShots = 0; 
    /**
     * Multiplies each hit's points; doubles up to 16 on chained attacks and drops back to 1 when a
     * power-up is cleared with its flag set.
     */
    public int scoreMultiplier = 1; 
    public int leftWins = 0; 
    public int rightWins = 0; 
    /**
     * Cycles 0 to 15; only frames below 8 (flame) or 5 (hit) draw anything, so part of every cycle
     * is blank.
     */
    public byte flameFrameIndex = 0; 
    public byte leftRecoilPhase = 0; 
    public byte rightRecoilPhase = 0;
    public byte blinkToggle = 0;
    public byte cannonFrameIndex = 0; 
    /**
     * Side that won the last settled round in modes 2 and 3: 0 bottom, 1 top.
     */
    public byte lastSide = 0;
    /**
     * Match winner in modes 2 and 3: 0 bottom, 1 top.
     */
    public byte winner = 0; 
    public byte sparkIndex = 0; 
    public byte warnBlink = 0; 
    
    /**
     * How long the top cannon has held its enemy; reaching 3000 ms costs points and drops it.
     */
    public long rightAttackTimer = 0L; 
    public long holdTimer = 0L;
    public long messageTimer = 0L;
    public long lastFrameTime = 0L; 
    /**
     * Milliseconds since the previous frame, set by updateTimeDelta; every timer in this class
     * moves by it.
     */
    public long frameDelta = 0L; 
    /**
     * Accumulator threshold for a spawn; spawnAccumulator starting equal to it lets the first
     * spawn come on the first playing frame.
     */
    public long spawnDelay = 2000L; 
    public long spawnAccumulator = 2000L; 
    /**
     * Counts down from 90000 in mode 0 and up toward 120000 in mode 1; modes 2 and 3 leave it at
     * 0.
     */
    public long roundTimer = 0L; 
    /**
     * Pre-round countdown in milliseconds, starting at 5200 and run down by runFrame.
     */
    public long countdownTimer = 0L; 
    public long roundDuration = 0L; 
    public long leftAttackTimer = 0L; 
    /**
     * Time the current power-up has been running; it ends at 4000 + attackDelayOffset ms.
     */
    public long attackTimer = 0L; 
    /**
     * Time spent on the round-over screen; a key only continues once it reaches 2000 ms.
     */
    public long pauseTimer = 0L; 
    /**
     * Grows while attacks may be assigned; at 8000 ms assignRandomAttack is tried every frame
     * until it succeeds.
     */
    public long dropTimer = 0L; 
    /**
     * How long the new-record banner stays up.
     */
    public long infoTimer = 0L; 
    /**
     * Extends or shortens the 4000 ms power-up duration: +4000 for reversed controls, -2000 for
     * puffs.
     */
    public long attackDelayOffset = 0L;
    
    public boolean newHighScore = false;
    public boolean enemyImagesApplied = false;
    /**
     * Between rounds: input waits for a key to start the next round.
     */
    public boolean roundOver = false;
    /**
     * True while the countdown runs; input is ignored and round logic is paused.
     */
    public boolean showingCountdown = true;
    public boolean leftReleaseRequested = false;
    public boolean rightReleaseRequested = false;
    /**
     * Match finished: the end card shows and any key returns to the main menu.
     */
    public boolean gameOver = false;
    /**
     * Result of the bottom enemy's grow or shrink step this substep; while true, firing and moving
     * are blocked.
     */
    public boolean leftCaught = false;
    public boolean rightCaught = false;
    public boolean dropAnimating = false;
    public boolean rightDropAnimating = false;
    /**
     * Switches the bottom animation from flames to the hit effect until a popup's text expires.
     */
    public boolean enemyJustHit = false;    
    /**
     * Mode 2 only: set after the bottom cannon holds an enemy for 3 s, moving it to the mirrored
     * top position; cleared when a thrown enemy merges.
     */
    public boolean rightReleased = false;
    public boolean attackActive = false;
    /**
     * While set, the bottom cannon shakes, cannot fire or grab, and drops any held enemy each
     * frame.
     */
    public boolean aimMode = false;
    /**
     * Recomputed by updateRound each frame; it only gates attack assignment, not spawning.
     */
    public boolean canSpawn = true; 
    public boolean randomLaneActive = false;
    public boolean highScoreSaved = false;
    public boolean slowAttackActive = false;
    public boolean reverseControls = false;
    public boolean flipActive = false;
    /**
     * Mode 3 hold power-up, counted down by holdTimer from 4000 ms.
     */
    public boolean holdActive = false; 
    public boolean puffsActive = false;
    public boolean crowdWarning = false; 
    public boolean newRecordFlag = false;
    /**
     * Limits attack types 5 and 9 to one per round; resetRound clears it.
     */
    public boolean bonusUsed = false; 
    /**
     * True while a match is being played, false once it is over.
     */
    public boolean inFrame = false;     
    /**
     * Last settled round in mode 2 or 3 was a draw, so no win was counted.
     */
    public boolean tied = false;  
    
    /**
     * Builds every pooled object once, so later rounds only flip flags and never allocate enemies
     * or popups.
     */
    public GameField(BPGameMIDlet bpmidlet)
    {
        midlet = bpmidlet;  
        puffs = new Puff[5];
        for(int i = 0; i < 5; i++)
            puffs[i] = new Puff();
        enemies = new Bubble[30];
    	popups = new Popup[30];
        for(int i = 0; i < 30; i++)
        {
            enemies[i] = new Bubble();
            popups[i] = new Popup();
            popups[i].used = false;  
        }         
    }
    /**
     * Returns a value from min up to max - 1: the remainder of nextInt has magnitude below max -
     * min, so its absolute value lands in that span; for example randomInRange(0, 100) gives 0 to
     * 99. max must exceed min, since equal bounds divide by zero.
     */
    public static int randomInRange(int min, int max){
		return min + Math.abs(random.nextInt() % (max - min));
    }	
    
    /**
     * Copies the shared image references into every enemy; it needs loadStageImages stages 0, 8, 9
     * and 10 first, because after one call the flag stops later calls and images loaded afterwards
     * are never copied in.
     */
    public final void applyImagesToEnemies() 
	{
		if(!enemyImagesApplied){
			for (int i = 0; i < 30; i++){
				enemies[i].backFrames = enemyImages;       
				enemies[i].frontImage = cannonballImage;
			 	enemies[i].backImage = shellImage;
				enemies[i].burstImage = sparkImage;
			 	enemies[i].frontFrames = aimImages; 
			}
		}
		enemyImagesApplied = true;
	}		
    
    /**
     * A load failure is swallowed and menuImages keeps its previous value.
     */
    public final void loadMenuImages()
	{       
		try
        {
            menuImages = midlet.canvas.loadImages("13");
        }
        catch(Exception exception)
        {
        }
    }    
    
    /**
     * Returns null when loading throws.
     */
    public final Image[] loadImageSet(){
    	Image[] imgs = null;
    	try
        { 	
         	imgs = midlet.canvas.loadImages("14");
        }
        catch(Exception exception)
        {
        }   
        return imgs;
    }
    
    /**
     * The array exists before either image is created, so a failure returns an array with null
     * entries rather than null.
     */
    public static Image[] loadCannonImages(){
    	Image[] imgs = null;
    	try
        {
        	imgs = new Image[2];   
         	imgs[0] = Image.createImage("/l.png"); 
         	imgs[1] = Image.createImage("/l2.png");
        }
        catch(Exception exception)
        {
        }   
        return imgs;
    }   
    
    /**
     * Panel images 0 to 9 are used by drawBackground, drawHud and drawPuffs.
     */
    public final void loadPanelImages(){           
        try
        {
            panelImages = midlet.canvas.loadImages("15");            
        }
        catch(Exception exception)
        {
        }
    }
    
    /**
     * Loads one group of images per call, stage 0 to 10, so the caller can spread loading over
     * several frames; other stage values load nothing, and a failure leaves the fields of that
     * stage as they were.
     */
    public final void loadStageImages(int stage){    	
    	try
        {
            switch(stage)
            {
	            case 0:   	
		        	aimImages = midlet.canvas.loadImages("16"); 	
		        	break;
		        	
		        case 1:  
		        	buttonImages = midlet.canvas.loadImages("17");
		            break;
		            
		        case 2:
		        	cannonSpriteImages = midlet.canvas.loadImages("1");
		        	break;
		        	
		        case 3:
		        	flameImages = midlet.canvas.loadImages("2");	  	
		        	hitImages = midlet.canvas.loadImages("3");
		            break;
		            
		        case 4:
		        	fuseProgressImages = midlet.canvas.loadImages("4");  	        	         	
		        	cannonImages = midlet.canvas.loadImages("5");
		            break;
		            
		        case 5:     
		        	dropImages = midlet.canvas.loadImages("6");
		        	progressImages = midlet.canvas.loadImages("7"); 	            
		            break;
		            
		        case 6:
		        	smokeImages = midlet.canvas.loadImages("8");
		        	explosionImages = midlet.canvas.loadImages("9");
		            break;
		            
		        case 7:
		        	bannerImages = midlet.canvas.loadImages("10");
		        	sparkleImages = midlet.canvas.loadImages("11");
		            break;
		            
		        case 8:    
		        	enemyImages = midlet.canvas.loadImages("12");
		        	pipeImage = Image.createImage("/rurka.png");
		            break;
		            
		        case 9:     	
		        	fuseImage = Image.createImage("/lont.png"); 
		        	sparkImage = Image.createImage("/kule3.png");
		            break;
		            
		        case 10:        
		        	shellImage = Image.createImage("/kule2.png");  
		        	cannonballImage = Image.createImage("/kule1.png");
		        	gridImage = Image.createImage("/siatka.png");
		        	portraitImage = Image.createImage("/nikonka2.png");
		            break;
            }
        }
        catch(Exception exception)
        {
        }
       
	}   

    /**
     * Resets per-round state but keeps level, wins and, outside modes 2 and 3, score; called by
     * startGameMode and by handleInput for each following round.
     */
    public final void resetRound()
    {
    	tied = false;
    	holdMode = 0;
    	holdActive = false;    	
    	crowdWarning = false;
    	newRecordFlag = false;
    	lastSide = 0;
        bonusUsed = false;
    	// True also resets scoreMultiplier to 1.
    	resetPowerFlags(true);
        // All 30 slots are cleared, not just those below enemyCount, and enemyCount returns to 0,
        // so the next spawn starts from slot 0.
        for(int i = 0; i < 30; i++)
        {
            popups[i].active = false;
            popups[i].used = false;
            enemies[i].active = false;
        }
        recoilStep = 0;
        recoilStepRight = 0;
        rightGrabbedEnemy = -1;
        leftGrabbedEnemy = -1;
        dropTimer = 0L;
        pendingScore = 0;
        roundOver = false;
        laneCount = 3;
        maxEnemies = 15;
        shotsLeft = 25;
        showingCountdown = true;              
        enemyCount = 0;
        spawnDelay = 2000L; 
        spawnAccumulator = 2000L; 
		spawnInterval = 5000;
        cannonX = 50;
        cannonXRight = 50;
        gameOver = false;
        messageTimer = 0L;
        leftReleaseRequested = false;
        rightReleaseRequested = false;
        rightDropAnimating = false;
        // 5200 ms makes the countdown's first whole second show nothing, then 3, 2, 1, 0 and the
        // start text.
        countdownTimer = 5200L;
        // With tier 7 the attack roll spans 3 to 9.
        maxAttackTier = 7;
        switch(gameMode)
        {
            case 0:                                      
                if(midlet.canvas.soundOn)
                	BPGameMIDlet.playSound(1);
                // Budget grows 5 per level and is capped at 40: level 2 gives 35, level 3 and
                // above 40.
                shotsLeft = 25 + level * 5;
                roundTimer = 90000L;
                roundDuration = roundTimer;
                if(shotsLeft > 40)
                    shotsLeft = 40;
                maxShots = shotsLeft;
                // One lane more every three levels and never above 5: levels 0 to 2 give 3 lanes,
                // 3 to 5 give 4, and 6 onward 5.
                laneCount = 3 + level / 3;
                if(laneCount >= 6)
                    laneCount = 5;
            break;
            // Endless mode: the timer counts up from 0, the cap is 25 enemies and the budget stays
            // at 25, though mode 1 spawning never spends it.
            case 1: 
            	roundTimer = 0L;
            	maxEnemies = 25;
                maxShots = shotsLeft;
            break;
            // Modes 2 and 3 clear both scores every round, since rounds are decided by comparing
            // them and only wins carry over.
            case 2:
            case 3: 
                if(midlet.canvas.soundOn)
                	BPGameMIDlet.playSound(1);
            	score = 0;
            	opponentScore = 0;
                shotsLeft = 25 + level * 5;
                if(shotsLeft > 40)
                    shotsLeft = 40;
                maxShots = shotsLeft;
                // One lane more per level, capped at 5: level 0 gives 3, 1 gives 4, 2 and above 5.
                laneCount = 3 + level;
                if(laneCount >= 6)
                    laneCount = 5;   
                roundTimer = 0L;
            break;

            default:
            break;
        } 
    }
    
    /**
     * Entry point for a new match: stores the mode, clears match totals and level, then prepares
     * the first round; modes 0, 2 and 3 play their start sound from resetRound instead.
     */
    public final void startGameMode(int gameMode)
    {
    	inFrame = false;
    	highScoreSaved = false;   
    	newHighScore = false;
    	BPGameMIDlet.stopSound();
    	this.gameMode = gameMode;
        switch(this.gameMode)
        {
	        case 1:         
	        	if(midlet.canvas.soundOn)
	            	BPGameMIDlet.playSound(1);
		        break;
        }
        winner = 0;
        leftWins = 0;
        rightWins = 0;
        score = 0;
        opponentScore = 0;
        level = 0;
        resetRound();
    }
    
    /**
     * Returns the first popup slot below enemyCount whose used flag is clear, or -1 if none is
     * free, which includes enemyCount 0.
     */
    private int findFreePopupSlot()
    {
        int slot = -1;
        for(int i = 0; i < enemyCount; i++)
        {
            if(!popups[i].used)
            {
                slot = i;
                break;
            }
        }

        return slot;
    }
       
    /**
     * Scores an enemy as it leaves play; points are (state - 1) squared times 10 times the
     * multiplier, so state 3 with multiplier 2 gives 2 * 2 * 10 * 2 = 80 and state 1 gives 0.
     */
    private void onEnemyHit(Bubble bubble)
    {
    	int freeSlot = 0, pScore = 0;
        bubble.active = false;
        // Resetting its timers here means a reused slot starts with a full spawnInterval.
        bubble.spawnTime = spawnInterval;
        bubble.baseTime = spawnInterval;
        pScore = (bubble.state - 1) * (bubble.state - 1) * 10 * scoreMultiplier;
        pendingScore += pScore;
        // If every popup slot is busy the points still count but no popup is shown.
        if((freeSlot = findFreePopupSlot()) != -1)
        {
            popups[freeSlot].active = true;
            popups[freeSlot].frame = 0;
            popups[freeSlot].used = true;
            popups[freeSlot].x = bubble.x;
            popups[freeSlot].y = bubble.y;
            popups[freeSlot].time = 0L;
            popups[freeSlot].value = pScore;
        }
        enemyJustHit = true;
        // In mode 3 the points also go straight to the side that threw the enemy: dropRightEnemy
        // tags it with frameCounter 1 and dropLeftEnemy with 0.
        if(gameMode == 3) 
	    {
	        if(bubble.frameCounter != 0 )  
	        	opponentScore += pScore; 
	        else
	        	score += pScore;
	    }else{
	    	// Other modes keep a record for the best single hit in scoresMR[0]; beating it shows
	    	// the new-record banner for 4000 ms.
	    	if(pScore > GameScreen.scoresMR[0].score){
				newRecordFlag = true;
	            infoTimer = 4000L;
				GameScreen.scoresMR[0].score = pScore;
	            GameScreen.scoresMR[0].name = GameScreen.playerName;
			} 
	        // newRecordFlag can still be set from an earlier hit while the banner is up, so sound
	        // 10 may play for a hit that is not itself a record.
	        if(midlet.canvas.soundOn)
	    		BPGameMIDlet.playSound(newRecordFlag ? 10: 9);
	    }
    }
    
	/**
	 * Enemies with state above 1 have a countdown; when it runs out they are scored through
	 * onEnemyHit, which is how drawPuffs' hits (state 2, spawnTime 0) score on the following
	 * frame.
	 */
	private void updateEnemyTimers()
    {
        for(int i = 0; i < enemyCount; i++)
        {
            if(enemies[i].state > 1 && enemies[i].active)
            {
                enemies[i].spawnTime -= frameDelta;
                if(enemies[i].spawnTime <= 0L)
                    onEnemyHit(enemies[i]);
            }
        }
    }
  
    /**
     * Applies the current mode's end-of-round rules once per playing frame, then advances the
     * attack assignment timer.
     */
    private void updateRound()
    {

        // Per-lane counts of free enemies, sized by laneCount because every column is kept below
        // it.
        int laneCounts[] = new int[laneCount];
        boolean random = false; 
        canSpawn = true;
        fallingCount = 0;  
		// The first two locked (attack-carrying) enemies are counted; a third stops new attacks
		// from being assigned this frame.
		for(int i = 0; i < enemyCount; i++)            
			if(enemies[i].active && enemies[i].locked)
		       if(fallingCount < 2)
		           fallingCount++;
		       else
		           canSpawn = false;
   
        switch(gameMode)
        {
            case 0: 	            
                roundTimer -= frameDelta;
                // Once the spawn budget is spent the round waits until no lane holds more than one
                // free enemy before it is settled.
                if(shotsLeft <= 0)
                {  
                	for(int i = 0; i < laneCount; i++) 
			            laneCounts[i] = 0;
			    
			        for(int i = 0; i < enemyCount; i++)
			            if(enemies[i].active && !enemies[i].locked)
			                laneCounts[enemies[i].column]++; 		    
                    canSpawn = false;		    		               
			        for(int i = 0; i < laneCount; i++)
			            if(laneCounts[i] > 1)
			                random = true;
		
			        // Settlement: free enemies still in state 1 cost 10 points each, others are
			        // scored normally, and every active enemy, locked ones included, is removed.
			        if(random == false)
			        {           
			            for(int i = 0; i < enemyCount; i++)
			                if(enemies[i].active)
			                {
				                if(enemies[i].state == 1 && !enemies[i].locked)
				                {
				                    int freeSlot = 0;				                   
			                        deductScore(10);
			                        if((freeSlot = findFreePopupSlot()) != -1)
			                        {
			                            popups[freeSlot].active = true;
			                            popups[freeSlot].frame = 0;
			                            popups[freeSlot].used = true;
			                            popups[freeSlot].x = enemies[i].x;
			                            popups[freeSlot].y = enemies[i].y;
			                            popups[freeSlot].time = 0L;
			                            popups[freeSlot].value = -10;
			                        }        				                    
				                }else if(!enemies[i].locked) 
								{
									onEnemyHit(enemies[i]);
								}
				                // Locked enemies are removed here without scoring.
				                enemies[i].active = false; 		            
			                }
			        	roundOver = true;
                        if(midlet.canvas.soundOn)
			            	BPGameMIDlet.playSound(2);
                        messageTimer = 3000L;
                        midlet.canvas.keyMask = 0;
				        // Whole seconds left become a bonus at 10 points each: 42700 ms remaining
				        // gives 42 * 10 = 420.
				        int tb = (int)(roundTimer / 1000L);
	    				int bonus =  tb * 10;				        
	    				pendingScore += bonus;
				        // Zeroing the timer while roundOver is set keeps the timeout branch below
				        // from also ending the game.
				        roundTimer = 0L;
			        }
                }
                
                // Time ran out before the budget was settled: enemies past state 1 are scored,
                // pending points are banked, and the match ends.
                if(roundTimer <= 0L && !roundOver)
                {         			    
		            for(int i = 0; i < laneCount; i++)
			            laneCounts[i] = 0;
			    
			        for(int i = 0; i < enemyCount; i++)
			            if(enemies[i].active && !enemies[i].locked)
			                laneCounts[enemies[i].column]++; 	            
				           
			        for(int i = 0; i < enemyCount; i++)
			            if(enemies[i].active && enemies[i].state > 1)
			                onEnemyHit(enemies[i]); 	

			        score += pendingScore;			        								 
                    pendingScore = 0;
                    roundOver = false;
                    gameOver = true;      
                    if(midlet.canvas.soundOn)
                    	BPGameMIDlet.playSound(4);
                    messageTimer = 3000L;
                    roundTimer = 0L;
                }
                break;

            // Endless mode: the field grows every two minutes and the game ends once 25 enemies
            // are active.
            case 1:
                roundTimer += frameDelta;
                airborneCount = 0;
                for(int i = 0; i < enemyCount; i++)
                    if(enemies[i].active)
                        airborneCount++;

                // The warning appears 5 enemies before the losing count.
                crowdWarning = airborneCount >= 20;
                if(airborneCount >= 25)
                {
                    roundOver = false;
                    gameOver = true;       
                    messageTimer = 3000L;                    
                } else
                if(roundTimer >= 120000L)
                {
                    // Every 120000 ms adds a lane (never above 5) and a level, and the clock
                    // restarts.
                    roundTimer = 0L;
                    laneCount++;
                    level++;
                    if(laneCount >= 6)
                        laneCount = 5;
                }
                break;

            // Modes 3 and 2 settle like mode 0 once the budget is spent, but then compare the two
            // scores to award a round.
            case 3: 	           
                if(shotsLeft <= 0)
                {            	                  
                    canSpawn = false;                    
			        for(int i = 0; i < laneCount; i++)
			            laneCounts[i] = 0;
			            
			        for(int i = 0; i < enemyCount; i++)
			            if(enemies[i].active && !enemies[i].locked)
			                laneCounts[enemies[i].column]++; 			             		
			        for(int i = 0; i < laneCount; i++)
			            if(laneCounts[i] > 1)
			                random = true;
			        
			        // Free enemies with state 1 or more are scored before the comparison, so
			        // thrown enemies in flight still count for their side.
			        if(!random){
				        for(int i = 0; i < enemyCount; i++)
				            if(enemies[i].active){ 		             
				                if(enemies[i].state >= 1 && !enemies[i].locked)
				                    onEnemyHit(enemies[i]); 			                
				                enemies[i].active = false;
				            }
			            // The higher score wins the round; reaching roundsToWin ends the match
			            // with that side as winner, otherwise lastSide records it for the
			            // round-over card.
			            if(score != opponentScore) 
			        	{			        	
			        		tied = false;
			        		if(score > opponentScore) 
			        		{
			        			leftWins++;			        				
			        			if(leftWins == roundsToWin)
			        			{
			        				winner = 0;
			        				roundOver = false;
			        				gameOver = true;
			        			} 
			        			else 
			        			{
			        				lastSide = 0;
			        				roundOver = true;			        				
			        				if(midlet.canvas.soundOn)
			        					BPGameMIDlet.playSound(2);
			        			}		        				
			        		}else 
			        		{
			        			rightWins++;	        			
			        			if(rightWins == roundsToWin) 
			        			{
			        				winner = 1;			        				
			        				roundOver = false;
			        				gameOver = true;
			        			} 
			        			else 
			        			{	
			        				lastSide = 1;
			        				roundOver = true;
			        				if(midlet.canvas.soundOn)
			        					BPGameMIDlet.playSound(2);
			        			}
			        		}
			        	}
			        	else 
			        	{
			        		// A draw counts for neither side and the round is replayed after the
			        		// round-over card.
			        		tied = true;
			        		roundOver = true;
			        		gameOver = false;
			        	}
			            messageTimer = 3000L;
			            midlet.canvas.keyMask = 0;
			        }			            
                }
                break;

            // Same settlement and win counting as mode 3.
            case 2: 
                if(shotsLeft <= 0)
                {  
                	for(int i = 0; i < laneCount; i++)
			            laneCounts[i] = 0;			            
			        for(int i = 0; i < enemyCount; i++)
			            if(enemies[i].active && !enemies[i].locked)
			                laneCounts[enemies[i].column]++; 
			        canSpawn = false;           
                    for(int i = 0; i < laneCount; i++)
			            if(laneCounts[i] > 1)
			                random = true;
		            if(!random) 
		            {		                             
		        		for(int i = 0; i < enemyCount; i++)
		        			if(enemies[i].active){    							
		        				if(enemies[i].state >= 1 && !enemies[i].locked)
		        					onEnemyHit(enemies[i]);
		           				enemies[i].active = false; 
		        			}
                        if(score != opponentScore) 
			            {			        	
			        		tied = false;
			        		if(score > opponentScore) 
			        		{
			        			leftWins++;			        				
			        			if(leftWins == roundsToWin)
			        			{
			        				winner = 0;
			        				roundOver = false;
			        				gameOver = true;
			        			} 
			        			else 
			        			{
			        				lastSide = 0;
			        				roundOver = true;			        				
			        				if(midlet.canvas.soundOn)
			        					BPGameMIDlet.playSound(2);
			        			}		        				
			        		}else 
			        		{
			        			rightWins++;	        			
			        			if(rightWins == roundsToWin) 
			        			{
			        				winner = 1;			        				
			        				roundOver = false;
			        				gameOver = true;
			        			} 
			        			else 
			        			{	
			        				lastSide = 1;
			        				roundOver = true;
			        				if(midlet.canvas.soundOn)
			        					BPGameMIDlet.playSound(2);
			        			}
			        		}
			        	}
			        	else 
			        	{
			        		tied = true;
			        		roundOver = true;
			        		gameOver = false;
			        	}
			            messageTimer = 3000L;
			            midlet.canvas.keyMask = 0;
			        }			            
                }
                break;

            default:
                break;
        }
        
        // Attacks are only handed out 8000 ms after the last one, and only while canSpawn holds.
        if(canSpawn)
	        if(dropTimer < 8000L)
            	dropTimer += frameDelta;
	        else
	        	assignRandomAttack();
    }
    
	
	/**
	 * Spawns at most one enemy per frame once spawnAccumulator reaches spawnDelay; fewer than 5
	 * active enemies adds a third of spawnDelay each frame (666 ms at 2000) so a thin field
	 * refills quickly.
	 */
	private void spawnEnemies()
    {
		int occupied = 0; 
		switch(gameMode)
        {
	        case 0:
			case 2: 
			case 3: 
				spawnAccumulator += frameDelta;				
				for(int i = 0; i < enemyCount; i++)
					if(enemies[i].active)
						occupied++;
				if(occupied < 5)
				   spawnAccumulator += spawnDelay / 3L; 	
				// The accumulator is not reset while spawning is blocked, so the spawn comes on
				// the first frame it becomes allowed.
				if(spawnAccumulator >= spawnDelay)
		        {
		            // Each spawn spends one unit of budget; since occupied is below maxEnemies, a
		            // failed reuse means every used slot is active, so enemyCount is below the cap
		            // and a new slot is taken.
		            if(shotsLeft > 0 && occupied < maxEnemies){
		            	shotsLeft--;
				        spawnAccumulator = 0L;
				        if(!reviveEnemySlot() && enemyCount < maxEnemies){
				        	enemyCount++;
				            initEnemy(enemyCount - 1);
				        }		            	
		            }  
		        }    
				break;
	        // Endless mode has no budget; only the active-enemy cap limits spawning.
	        case 1: 
	        	spawnAccumulator += frameDelta;	        	
				for(int i = 0; i < enemyCount; i++)
					if(enemies[i].active)
						occupied++;  
				if(occupied < 5)
				   spawnAccumulator += spawnDelay / 3L; 
		        if(spawnAccumulator >= spawnDelay)
		        {
		            spawnAccumulator = 0L;
		            if(!reviveEnemySlot() && enemyCount < maxEnemies) 
		            {
			        	enemyCount++;
			            initEnemy(enemyCount - 1);
			        }
		        } 
	            break;
        }
    }
	
    /**
     * Reinitialises the first inactive slot below enemyCount and reports whether one existed.
     */
    private boolean reviveEnemySlot()
    {
        boolean revived = false;
        for(int i = 0; i < enemyCount; i++)
            if(!enemies[i].active)
            {
                initEnemy(i);
                revived = true;                
                break;
            }

        return revived;
    }
    
    /**
     * With probability 14 in 100 (a roll of 86 to 99), gives an attack to the first active, free,
     * non-bouncing, unthrown enemy in state 1, and returns after that enemy whatever happens.
     */
    private void assignRandomAttack()
    {
        int spawnRoll = randomInRange(0, 100); 
        int randomAttack = 0;
	    // If no enemy qualifies, dropTimer stays at 8000 ms or more, so the roll is retried next
	    // frame.
	    if(canSpawn && spawnRoll > 85)
	        for(int i = 0; i < enemyCount; i++)
	        	if(enemies[i].active && !enemies[i].locked && !enemies[i].bouncing && !enemies[i].pendingMerge && enemies[i].state == 1)
		        {
		  		 	// Attack type 3 to 9 with the default tier; mode 3 turns 4 and 9 into 10, the
		  		 	// hold attack.
		  		 	randomAttack = randomInRange(3, 3 + maxAttackTier);
					if(gameMode == 3  && randomAttack == 4) 
						randomAttack = 10;
					if(gameMode == 3  && randomAttack == 9) 
						randomAttack = 10;
	                switch(randomAttack)
	                {
	                 // Types 5 and 9 are given at most once per round; a later roll of either
	                 // still resets dropTimer but assigns nothing.
	                 case 5: 
	                     if(!bonusUsed)
	                     {
	                         enemies[i].locked = true;
	                         enemies[i].frameIndex = randomAttack;
	                     }
	                     bonusUsed = true;
	                     break;
	                 case 9:
	                     if(!bonusUsed)
	                     {
	                         enemies[i].locked = true;
	                         enemies[i].frameIndex = randomAttack;
	                     }
	                     bonusUsed = true;
	                     break;
	
	                 // Locking marks the enemy as carrying frameIndex as its attack, which fires
	                 // when a cannon grabs it.
	                 default:
	                     enemies[i].frameIndex = randomAttack;
	                     enemies[i].locked = true;
	                     break;
	                }
	                dropTimer = 0L; 
	                return;
	            }
    }

    /**
     * Puts a slot back in play in a fresh lane with randomised timings.
     */
    private void initEnemy(int index)
    {     	
        // Half of the enemies get +8 and half -8 for this argument of init.
        int attackDelta = 8;        
        if(randomInRange(0, 100) < 50)            
            attackDelta = -8;         
        enemies[index].init(-20, 77, 8, attackDelta, 12, 14, 17, spawnInterval);
        enemies[index].fallSpeed = 10;
        // Redraws until the lane differs from the previous spawn; this needs laneCount of at least
        // 2, which resetRound's 3 to 5 ensures.
        int lane;
        do
            lane = randomInRange(0, laneCount);
        while(lane == lastLane);
        lastLane = lane;
        // The lane forced by attack 5 overrides the drawn lane, while lastLane still records the
        // drawn one.
        if(randomLaneActive)
            lane = forcedLane;
        enemies[index].column = lane;
        enemies[index].locked = false; 
        // Delays of 10 to 39 and offsets of 1 or 2.
        enemies[index].xShrinkDelay = randomInRange(10,40);
        enemies[index].yShrinkDelay = randomInRange(10,40);
        enemies[index].imageOffsetX = randomInRange(1,3);        
        enemies[index].imageOffsetY =  randomInRange(1,3);
        // Rolls of 51 to 99 set it, so about 49 in 100 enemies get it.
        enemies[index].exploding = randomInRange(0,100) > 50; 
    }
    
    /**
     * Turns the canvas key mask into cannon moves and fire requests; runFrame calls it only when
     * no message is timing, and firing only sets flags that runFrame acts on after the enemies
     * have moved.
     */
    private void handleInput()
    {
        // Between rounds a key starts the next round, but only after 2000 ms on this screen: the
        // pending points are banked, the level rises and the round is rebuilt.
        if(roundOver)
        {
            if(midlet.canvas.keyMask != 0 && pauseTimer >= 2000L)
            {
                pauseTimer = 0L;
                level++;
                score += pendingScore;
                resetRound();
                midlet.canvas.keyMask = 0;
            }else{
            	pauseTimer += frameDelta;                
            }  
            return;
        }
        
        // After the match any key returns to the main menu with Continue disabled.
        if(gameOver)
        {
        	inFrame = false;        	
            if(midlet.canvas.keyMask != 0)
            {
                if(midlet.canvas.soundOn)
                	BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                GameScreen.mode = 0;
                GameScreen.continueItem.selectable = false;
                GameScreen.mainMenu.selected = 1;
                GameScreen.currentScreen = GameScreen.mainMenu;
                midlet.canvas.keyMask = 0;
            }
            return;
        }
        
        // Keys pressed during the countdown are discarded so they do not fire on the first playing
        // frame.
        if(showingCountdown)
        {
            if(midlet.canvas.keyMask != 0)
                midlet.canvas.keyMask = 0;                        
            return;
        } 

     	// Mode 3 tests individual bits so both cannons can act in the same frame; fire bits are
     	// cleared after use while movement bits stay, so a held direction keeps moving.
     	if(gameMode == 3)
    	{
    	    // A hold attack fired from the top cannon sets holdMode 1 and freezes the bottom
    	    // cannon here.
    	    if(holdMode != 1)
    	    {
    	        // Bit 0x40 fires the bottom cannon; while flipActive each shot also reverses every
    	        // free enemy.
    	        if((midlet.canvas.keyMask & 0x40) != 0)
    	        {
    	        	if(flipActive)
    	        		flipEnemies();
    	        	leftReleaseRequested = true;
    	            midlet.canvas.keyMask &= ~0x40;
    	        }
    	        // Reversed controls swap bits 4 and 8; each step is 6 px, clamped to 0..100, so
    	        // cannonX 4 moving left becomes 0 and 96 moving right becomes 100.
    	        if(reverseControls)
    	        {
    	            if((midlet.canvas.keyMask & 8) != 0)
    	                cannonX = cannonX >= 6 ? cannonX - 6 : 0;
    	            if((midlet.canvas.keyMask & 4) != 0)
    	                if(cannonX <= 94)
    	                    cannonX += 6;
    	                else
    	                    cannonX = 100;
    	        } else
    	        {
    	            if((midlet.canvas.keyMask & 4) != 0)
    	                cannonX = cannonX >= 6 ? cannonX - 6 : 0;
    	            if((midlet.canvas.keyMask & 8) != 0)
    	                if(cannonX <= 94)
    	                    cannonX += 6;
    	                else
    	                    cannonX = 100;
    	        }
    	    }
    	    // holdMode 2 freezes the top cannon, whose keys are 0x200 fire and 0x80/0x100 move.
    	    if(holdMode == 2)
    	        return;
			    	        
    	    if((midlet.canvas.keyMask & 0x200) != 0)
    	    {
    	    	if(flipActive)
    	    		flipEnemies();
    	        rightReleaseRequested = true;
    	        midlet.canvas.keyMask &= ~0x200;
    	    }
    	    if(reverseControls)
    	    {
    	        if((midlet.canvas.keyMask & 0x100) != 0)
    	            cannonXRight = cannonXRight >= 6 ? cannonXRight - 6 : 0;
    	        if((midlet.canvas.keyMask & 0x80) != 0)
    	            cannonXRight = cannonXRight <= 94 ? cannonXRight + 6 : 100;
    	    } else
    	    {
    	        if((midlet.canvas.keyMask & 0x80) != 0)
    	            cannonXRight = cannonXRight >= 6 ? cannonXRight - 6 : 0;
    	        if((midlet.canvas.keyMask & 0x100) != 0)
    	            cannonXRight = cannonXRight <= 94 ? cannonXRight + 6 : 100;
    	    }
    	    return;
    	}
		// Outside mode 3 the key mask must equal a single key exactly, so combined presses do
		// nothing; firing is blocked while the held enemy is catching or in aim mode.
		if(!leftCaught && !aimMode && midlet.canvas.keyMask == 64)
		{
	    	// During the puffs attack firing launches a puff from the cannon's centre into the
	    	// first idle slot instead of grabbing, and nothing happens when all five are in
	    	// flight.
	    	if(puffsActive)
            {
	    		leftRecoilPhase = 0;
                dropAnimating = false;
                for(int i = 0; i < 5; i++)
                    if(!puffs[i].active)
                    {
                        puffs[i].active = true;
                        puffs[i].y = 152;
                        puffs[i].x = cannonX + cannonImages[0].getWidth() / 2;
                        break;
                    }
            } else
            { 
                if(flipActive)
                {
                    flipEnemies();
                }
                leftReleaseRequested = true;
            }
	        // The whole mask is cleared, so one press fires once.
	        midlet.canvas.keyMask = 0;
	    }
		// Movement is blocked while the held enemy is being caught.
		if(!leftCaught){
	    	 if(reverseControls){
	                if(midlet.canvas.keyMask == 8)
	                    cannonX = cannonX >= 6 ? cannonX - 6 : 0;
	                if(midlet.canvas.keyMask == 4)
	                    if(cannonX <= 94)
	                        cannonX += 6;
	                    else
	                    	cannonX = 100;
	    	 }else{                
	    		 if(midlet.canvas.keyMask == 4)
	                    cannonX = cannonX >= 6 ? cannonX - 6 : 0;
	    		 if(midlet.canvas.keyMask == 8)
		                if(cannonX <= 94)
		                	cannonX += 6;
		                else
		                	cannonX = 100;
	    	 }
        }
    }

    /**
     * Moves held enemies with their cannons, penalises holding too long, steps the recoil
     * animations and draws both cannons.
     */
    private void drawCannons(Graphics gg)
    {
        int aimOffsetX = 0;
        int aimOffsetX2 = 0;
        // Aim mode shakes the cannon: a random recoil frame and two offsets of -1 to 2 px each
        // frame.
        if(aimMode)
        {
            recoilStep = randomInRange(0, 3);
            aimOffsetX = 2 - randomInRange(0, 4);
            aimOffsetX2 = 2 - randomInRange(0, 4);
        }
        // position mirrored to the top side, used in mode 2 once the held enemy is released
        int mirroredX = 66 - (cannonX + aimOffsetX + aimOffsetX2 + cannonImages[0].getWidth() / 2 - 50) + slideX[2];

        // Outside mode 2 a held enemy rides 10 px right of the cannon; after 3000 ms of playing
        // time it costs 10 points and is removed, and the cannon recoils.
        if(leftGrabbedEnemy != -1)
        {
			if(gameMode != 2)
			{
				enemies[leftGrabbedEnemy].x = cannonX + 10;
				if(!gameOver && !roundOver)
					leftAttackTimer += frameDelta;
				// The penalty draws from pendingScore first in mode 0, from score in mode 3, and
				// from pendingScore in other modes.
				if(leftAttackTimer >= 3000L)
				{
					leftAttackTimer = 0L;
					int freeSlot = findFreePopupSlot();
					deductScore(10);
					if(freeSlot != -1)
					{
						popups[freeSlot].used = true;
						popups[freeSlot].active = true;
						popups[freeSlot].frame = 0;
						popups[freeSlot].x = enemies[leftGrabbedEnemy].x;
						popups[freeSlot].y = enemies[leftGrabbedEnemy].y;
						popups[freeSlot].time = 0L;
						popups[freeSlot].value = -10;
					}
					dropAnimating = true;
					leftRecoilPhase = 1;
					enemies[leftGrabbedEnemy].active = false;
					leftGrabbedEnemy = -1;
				}
			} else
			{
				// In mode 2, holding for 3000 ms moves the enemy to the mirrored spot at the top
				// edge instead of penalising.
				if(!rightReleased)
					enemies[leftGrabbedEnemy].x = cannonX + 10;
				else
				{
					enemies[leftGrabbedEnemy].x = mirroredX + 10;
					enemies[leftGrabbedEnemy].y = 0 + cannonImages[0].getHeight();
				}
				leftAttackTimer += frameDelta;
				if(leftAttackTimer >= 3000L)
				{
					rightReleased = true;
					leftAttackTimer = 0L;
				}
			}
        }
	    // The top cannon's hold timer follows the same 3000 ms rule, charging opponentScore.
	    if(gameMode == 3)
	        if(rightGrabbedEnemy != -1)
	        {
	            enemies[rightGrabbedEnemy].x = cannonXRight + 10;
	            if(!gameOver && !roundOver)
	                rightAttackTimer += frameDelta;
	            if(rightAttackTimer >= 3000L)
	            {
	                rightAttackTimer = 0L;
	                int freeSlot = findFreePopupSlot();
	                reduceRightScore(10);
	                if(freeSlot != -1)
	                {
	                    popups[freeSlot].used = true;
	                    popups[freeSlot].active = true;
	                    popups[freeSlot].frame = 0;
	                    popups[freeSlot].x = enemies[rightGrabbedEnemy].x;
	                    popups[freeSlot].y = enemies[rightGrabbedEnemy].y;
	                    popups[freeSlot].time = 0L;
	                    popups[freeSlot].value = -10;
	                }
	                rightDropAnimating = true;
	                rightRecoilPhase = 1;
	                enemies[rightGrabbedEnemy].active = false;
	                rightGrabbedEnemy = -1;
	            }
	        }
        // Phase 0 raises recoilStep to 3; it then ends if the cannon still holds an enemy (a
        // grab), or goes to phase 1, which lowers it back to 0.
        if(dropAnimating)
        {
            switch(leftRecoilPhase)
            {
            case 0: 
                if(recoilStep < 3)
                {
                    recoilStep++;
                    break;
                }
                if(leftGrabbedEnemy != -1)
                    dropAnimating = false;
                else
                    leftRecoilPhase = 1;
                break;

            case 1: 
                if(recoilStep > 0)
                {
                    recoilStep--;                 
                    break;
                }
                dropAnimating = false;
                break;
            }
        }
        // Recoil step 0 or 1 shows frame 2, step 2 frame 1 and step 3 frame 0.
        int leftFrame;
        if((leftFrame = 3 - recoilStep) >= 3)
            leftFrame = 2;
        if(leftFrame < 0)
            leftFrame = 0;
 
	    // Clip is reset first because earlier drawing may have left a narrow clip in place.
	    gg.setClip(0, 0, 132, 176);
	    gg.drawImage(cannonImages[leftFrame], cannonX + aimOffsetX + aimOffsetX2 + slideX[leftFrame], 152, 0);
    
		// The top cannon uses cannonImages 3 to 5 and the same recoil steps as the bottom one.
		if(gameMode == 3)
		{
		    if(rightDropAnimating)
		    {
		        switch(rightRecoilPhase)
		        {
		        case 0:
		            if(recoilStepRight < 3)
		            {
		                recoilStepRight++;
		                break;
		            }
		            if(rightGrabbedEnemy != -1)
		                rightDropAnimating = false;
		            else
		                rightRecoilPhase = 1;
		            break;
		
		        case 1:
		            if(recoilStepRight > 0)
		            {
		                recoilStepRight--;
		                break;
		            }
		            rightDropAnimating = false;
		            break;
		        }
		    }
		    int rightFrame = 3 - recoilStepRight;
		    if(rightFrame >= 3)
		        rightFrame = 2;
		    if(rightFrame < 0)
		        rightFrame = 0;	
		    gg.drawImage(cannonImages[rightFrame + 3], cannonXRight - recoilX[rightFrame], 0 - recoilY[rightFrame], 0);
		}
		// In aim mode a spark is drawn on each side of the cannon; the left copy goes through
		// drawRegion with transform 2, the MIDP mirror transform.
		if(aimMode)
		{
		    gg.drawImage(dropImages[sparkIndex], 16 + cannonX + aimOffsetX + aimOffsetX2 + slideX[leftFrame] + sparkX[sparkIndex], 145 + sparkY[sparkIndex], 0);
		    gg.drawRegion(dropImages[sparkIndex], 0, 0, dropImages[sparkIndex].getWidth(), dropImages[sparkIndex].getHeight(), 2, -8 + cannonX + aimOffsetX + aimOffsetX2 + slideX[leftFrame] + sparkX[sparkIndex], 145 + sparkY[sparkIndex], 0);
		}
		// The spark frame advances every frame, even outside aim mode.
		sparkIndex++;
		if(sparkIndex == 4)
		    sparkIndex = 0;
    } 
    
    /**
     * Throws the bottom cannon's enemy upward; it is skipped while the enemy is still being
     * caught, but the request is cleared either way.
     */
    private void dropLeftEnemy()
    {
        if(leftGrabbedEnemy != -1 && !leftCaught)
        {
            // frameCounter 0 tags the enemy as thrown by the bottom side for mode 3 scoring.
            enemies[leftGrabbedEnemy].frameCounter = 0;
            enemies[leftGrabbedEnemy].shrinkStep = 10;
            enemies[leftGrabbedEnemy].ySpeed = 10;
            // Sideways direction depends on which half of the field the cannon is in: right of 66
            // throws to the right.
            enemies[leftGrabbedEnemy].xSpeed = cannonX > 66 ? 10 : -10;            
            enemies[leftGrabbedEnemy].xShrinkDelay = randomInRange(10,40);
            enemies[leftGrabbedEnemy].yShrinkDelay = randomInRange(10,40);
            // pendingMerge sends the enemy through drawEnemies' thrown branch until that returns
            // false.
            enemies[leftGrabbedEnemy].pendingMerge = true;
            enemies[leftGrabbedEnemy].frozen = false;
            leftGrabbedEnemy = -1;
        }
        leftReleaseRequested = false;
    }

    /**
     * Throws the top cannon's enemy downward with negated speeds, tagging it with frameCounter 1
     * for mode 3 scoring.
     */
    private void dropRightEnemy()
    {
        if(rightGrabbedEnemy != -1 && !rightCaught)
        {
            enemies[rightGrabbedEnemy].frameCounter = 1;
            enemies[rightGrabbedEnemy].shrinkStep = -10;
            enemies[rightGrabbedEnemy].ySpeed = -10;
            enemies[rightGrabbedEnemy].xSpeed = cannonXRight > 66 ? 10 : -10;
            enemies[rightGrabbedEnemy].xShrinkDelay = randomInRange(10,40);
            enemies[rightGrabbedEnemy].yShrinkDelay = randomInRange(10,40);
            enemies[rightGrabbedEnemy].pendingMerge = true;
            enemies[rightGrabbedEnemy].frozen = false;
            rightGrabbedEnemy = -1;
        }
        rightReleaseRequested = false;
    }

    /**
     * Grabs an enemy for the top cannon: candidates are active, untouched enemies in state 1 not
     * held by the bottom cannon whose 12 px width overlaps 6 px either side of the cannon centre.
     */
    private void grabRightEnemy()
    {
        int sideCount = 0;
        byte enemyMatches[] = new byte[enemyCount];  
        int minDistance = 152;
        // For cannonXRight 50 the centre is 66, so enemies with x from 48 to 72 qualify.
        int cannonCenter = cannonXRight + 16;
        for(int i = 0; i < enemyCount; i++)
            if((enemies[i].x <= cannonCenter + 6) && (enemies[i].x + 12 >= cannonCenter - 6))	
            	if(enemies[i].active && enemies[i].state == 1 && !enemies[i].pendingMerge)                
                	if(i != leftGrabbedEnemy)                	
						enemyMatches[sideCount++] = (byte)i;           

        if(sideCount == 1)                
            rightGrabbedEnemy = enemyMatches[0];
        // Of several candidates the one with the largest y is taken, with ties keeping the earlier
        // index.
        if(sideCount > 1)        
            for(int i = 0; i < sideCount; i++)            
                if(152 - enemies[enemyMatches[i]].y < minDistance)
                {
                    minDistance = 152 - enemies[enemyMatches[i]].y;
                    rightGrabbedEnemy = enemyMatches[i];
                }
                        
        // A grabbed enemy is frozen and its hold timer restarts; drawCannons then pins its x to
        // the cannon each frame.
        if(rightGrabbedEnemy != -1)
        {
            rightAttackTimer = 0L;
            enemies[rightGrabbedEnemy].shrinkStep = 3;
            enemies[rightGrabbedEnemy].frozen = true;
            enemies[rightGrabbedEnemy].x = (cannonXRight + 32 + 12) / 2;
        }
 
        rightReleaseRequested = false;
    }

    /**
     * Grabs for the bottom cannon with the same overlap test and choice rule as grabRightEnemy,
     * skipping the top cannon's enemy.
     */
    private void grabLeftEnemy()
    {
        int sideCount = 0;
        byte enemyMatches[] = new byte[enemyCount];
        int minDistance = 152;    
        int cannonCenter = cannonX + 16;

        for(int i = 0; i < enemyCount; i++)
            if((enemies[i].x <= cannonCenter + 6) && (enemies[i].x + 12 >= cannonCenter - 6))
            	if(enemies[i].active && enemies[i].state == 1 && !enemies[i].pendingMerge)                
	                if(i != rightGrabbedEnemy) 	                	
	                	enemyMatches[sideCount++] = (byte)i;            

        if(sideCount == 1)            
            leftGrabbedEnemy = enemyMatches[0];
        if(sideCount > 1)        
            for(int i = 0; i < sideCount; i++)            
                if(152 - enemies[enemyMatches[i]].y < minDistance)
                {
                    minDistance = 152 - enemies[enemyMatches[i]].y;
                    leftGrabbedEnemy = enemyMatches[i];
                }

        if(leftGrabbedEnemy != -1)
        {
            leftAttackTimer = 0L;
            enemies[leftGrabbedEnemy].shrinkStep = 3;
            enemies[leftGrabbedEnemy].frozen = true;     
            // For cannonX 50 this places the enemy at 47 until drawCannons moves it to cannonX +
            // 10.
            enemies[leftGrabbedEnemy].x = (cannonX + 32 + 12) / 2;
        }
        leftReleaseRequested = false;
    }
    /**
     * Ends every power-up; the flag decides whether the multiplier chain also ends, which the
     * multiplier attacks avoid by passing false.
     */
    private void resetPowerFlags(boolean flag)
    { 
    	reverseControls = false;
    	aimMode = false;
    	attackActive = false;
    	randomLaneActive = false;
        slowAttackActive = false;
        flipActive = false; 
        puffsActive = false;
        if(flag)
        	scoreMultiplier = 1;
    }
    
    /**
     * Reverses both velocity components of every free active enemy; enemies held by either cannon
     * keep theirs.
     */
    private void flipEnemies()
    {
        for(int i = 0; i < enemyCount; i++)
            if(enemies[i].active && i != leftGrabbedEnemy && i != rightGrabbedEnemy)
            {
                enemies[i].xSpeed *= -1;
                enemies[i].ySpeed *= -1;
            } 
    }
    
  
    /**
     * Fires the attack carried by the enemy at index: the enemy is removed, any bottom grab is
     * released, and the power-up for its frameIndex starts with a 4000 ms base duration.
     */
    public final void activateAttack(int index)
    {
    	selectedEnemy = index;
        leftGrabbedEnemy = -1;
        enemies[index].active = false;
        // A queued pendingAttack replaces the enemy's own shot image without restarting
        // attackTimer.
        if(pendingAttack != 0 )
        {
            shotType = pendingAttack;
            pendingAttack = 0;            
        } else
        {
        	attackTimer = 0L;
            shotType = enemies[index].frameIndex;
            // The sound plays only well into a round: more than 3000 ms on the clock, at least 2
            // budget left and the countdown finished.
            if(midlet.canvas.soundOn)
            	if(roundTimer > 3000L && shotsLeft > 1 && countdownTimer == 0L)
            		BPGameMIDlet.playSound(6);
        }  

        attackDelayOffset = 0L;
        // The effect follows the enemy's frameIndex even when pendingAttack chose the shot image.
        switch(enemies[index].frameIndex)
        {   
        // Types 0 to 3 double the multiplier, up to 16, and keep it across the reset; 1 becomes 2,
        // then 4, 8 and 16, each with its own shot image.
        case 0:
        case 1:
        case 2:
        case 3:
        	resetPowerFlags(false);
            if(scoreMultiplier < 16)
                scoreMultiplier *= 2;
            switch(scoreMultiplier)
            {
            case 2:
                shotType = 3;
                break;

            case 4:
                shotType = 0;
                break;

            case 8:
                shotType = 1;
                break;

            case 16:
                shotType = 2;
                break;
            default:
                attackActive = true;
	            return;
            }
        break;
        
        // Aim mode: the cannon shakes and cannot hold or throw until the attack ends.
        case 4:
        	resetPowerFlags(true);
            aimMode = true;
            break;

        // Every free enemy is moved to one random lane, and initEnemy keeps sending new spawns
        // there.
        case 5:
        	resetPowerFlags(true);
            leftGrabbedEnemy = -1;
            randomLaneActive = true;
            int newLane = randomInRange(0, laneCount);
            forcedLane = newLane;
            for(int i = 0; i < enemyCount; i++)
                if(!enemies[i].locked)
                    enemies[i].column = newLane;
        break;

        // drawEnemies runs 2 physics substeps per frame instead of 5.
        case 6:
        	resetPowerFlags(true);
            slowAttackActive = true;
            break;

        // Controls are reversed for 4000 + 4000 = 8000 ms.
        case 7:
        	resetPowerFlags(true);
            attackDelayOffset = 4000L;
            reverseControls = true;
            break;

        // Reverses the enemies now and again on every shot until it ends.
        case 8:
        	resetPowerFlags(true);
            flipEnemies();
            flipActive = true;
            break;

        // Puffs last 4000 - 2000 = 2000 ms and clear any puffs still in flight; mode 3 only gets
        // the shorter duration.
        case 9:
            attackDelayOffset = -2000L;
        	if(gameMode != 3) 
            {
	            for(int i = 0; i < 5; i++)
	                puffs[i].active = false;
	            resetPowerFlags(true);
	            puffsActive = true;
            }
            break;
        // Mode 3 hold: lasts 4000 ms, and drawEnemies sets holdMode so the opposite cannon is
        // frozen.
        case 10:
        	if(gameMode == 3)
			{ 
			    holdTimer = 4000L;
			    holdActive = true;
			} 
            break;
        }
        attackActive = true;
    }
    
    
    /**
     * Ends the active power-up once attackTimer reaches 4000 + attackDelayOffset ms and runs down
     * the mode 3 hold separately.
     */
    private void updateAttackTimers()
    {
        if(attackActive)
        {
            if(aimMode)
                leftGrabbedEnemy = -1;
            attackTimer += frameDelta;
            // At expiry the multiplier also returns to 1.
            if(attackTimer >= 4000L + attackDelayOffset)
        		resetPowerFlags(true);                
        }
		if(gameMode == 3 && holdActive)
	    {
	        holdTimer -= frameDelta;
	        if(holdTimer <= 0L)
	        {
	            holdMode = 0;
	            holdActive = false;
	            holdTimer = 0L;
	        }
	    }
    }
  
    /**
     * Draws every active enemy, then steps the physics in substeps so fast enemies collide
     * reliably; catch, throw, merge and collision results are applied in each substep.
     */
    private void drawEnemies(Graphics gg)
    {
        int j;
        boolean hit = false;
        for(int i = 0; i < enemyCount; i++)
            if(enemies[i].active)
                enemies[i].paint(gg);

        int substeps = 5; 
        if(slowAttackActive)
            substeps = 2;

        // leftCaught and rightCaught describe only the latest substep, because they are cleared at
        // the start of each one.
        for(j = 0; j < substeps; j++)
        {
        	leftCaught = false;
        	rightCaught = false;        	
            for(int i = 0; i < enemyCount; i++)
            {  
                if(!enemies[i].active)
                    continue; 
	            // Frozen enemies are held by a cannon: locked ones move toward 152 and fire their
	            // attack once growHeight returns false, unlocked ones move toward 140.
	            if(enemies[i].frozen)
	            { 
	                if(gameMode != 2  ) 
	                {  
	                    if(gameMode == 3) 
	                    { 
	                        // In mode 3 the bottom side uses growHeight and the top side
	                        // shrinkHeight toward -12 or 25, and a hold fired from one side
	                        // freezes the other through holdMode.
	                        if(i == leftGrabbedEnemy)
	                        {
	                            if(enemies[i].locked)
	                            {
	                                leftCaught = enemies[i].growHeight(152, j, substeps);
	                                if(!leftCaught)
	                                {
	                                    dropAnimating = true;
	                                    leftRecoilPhase = 1;
	                                    activateAttack(i);
	                                    if(holdActive)
	                                        holdMode = 2;
	                                }
	                            } else	                            
	                                leftCaught = enemies[i].growHeight(140, j, substeps); 
	                        }
	                        
		                    if(i == rightGrabbedEnemy)
		                    {
	                            if(enemies[i].locked)
	                            {
	                                rightCaught = enemies[i].shrinkHeight(-12, j, substeps);
	                                if(!rightCaught)
	                                {
	                                    rightDropAnimating = true;
	                                    rightRecoilPhase = 1; 
	                                    activateAttack(i);
	                                    if(holdActive)
	                                        holdMode = 1;
	                                }
	                            } else		                            
	                                rightCaught = enemies[i].shrinkHeight(25, j, substeps);   
		                    }
	                         
	                    } else {	                  
		                        // Modes 0 and 1 have only the bottom cannon.
		                        if(enemies[i].locked)
		                        {
		                            leftCaught = enemies[i].growHeight(152, j, substeps);
		                            if(!leftCaught)
		                            {
		                                dropAnimating = true;
		                                leftRecoilPhase = 1; 
		                                activateAttack(i);                                           
		                            }
		                        } else		                            
		                            leftCaught = enemies[i].growHeight(140, j, substeps);
	                    }
	                }else if(!rightReleased){	                	          
		                // In mode 2 the frozen branch runs only until the enemy has been moved to
		                // the top position.
		                if(enemies[i].locked)
	                    {
	                        leftCaught = enemies[i].growHeight(152, j, substeps);
	                        if(!leftCaught)
	                        { 
	                            dropAnimating = true;
	                            leftRecoilPhase = 1;	                            
	                            activateAttack(i);
	                        }
	                    } else	                    
	                        leftCaught = enemies[i].growHeight(140, j, substeps);
	                  
	                }
	                continue;
	            }

				// Thrown enemies try to merge with any later active enemy; without a merge they
				// keep moving until shrinkHeight or growHeight returns false.
				if(enemies[i].pendingMerge)
				{
					hit = false;
					if(gameMode != 2) 
					{
					    // Only later indices are tried, so each pair is tested once per substep.
					    for(int mi = i; mi < enemyCount - 1; mi++)
					        if(enemies[mi + 1].active && enemies[i].tryMerge(enemies[mi + 1], j, substeps))
					        {
					            hit = true;
					            break;
					        }
					    if(gameMode != 3)
					    {
						    if(!hit)
						        enemies[i].pendingMerge = enemies[i].shrinkHeight(13, j, substeps);
						    else
						        enemies[i].pendingMerge = false;
					    } else 
					    { 	
					    	// In mode 3 the direction comes from shrinkStep's sign: positive for
					    	// bottom throws, negative for top throws, whose sign is flipped for
					    	// the growHeight call and restored after it.
					    	if(enemies[i].shrinkStep > 0)	
					    	{					    		
					    		if(!hit)
							        enemies[i].pendingMerge = enemies[i].shrinkHeight(13, j, substeps);
							    else
							        enemies[i].pendingMerge = false;
					    	}else{ 
	                            enemies[i].shrinkStep *=-1;
	                            if(!hit)
	                                enemies[i].pendingMerge = enemies[i].growHeight(110, j, substeps);
	                            else
	                                enemies[i].pendingMerge = false;
					    		enemies[i].shrinkStep *=-1;
					    	}
						}
					}else//mode 2
					{ 
					    // In mode 2 an enemy thrown from the bottom moves toward 13, one sent from
					    // the top position toward 110, and a merge returns the cannon to the
					    // bottom.
					    if(!rightReleased)
					    {
					        for(int mi = i; mi < enemyCount - 1; mi++)
					            if(enemies[mi + 1].active && enemies[i].tryMerge(enemies[mi + 1], j, substeps))
					            {
					                hit = true;
					                break;
					            }
		
					        if(!hit)
					            enemies[i].pendingMerge = enemies[i].shrinkHeight(13, j, substeps);
					        else
					        {
					            enemies[i].pendingMerge = false;
					            rightReleased = false;
					        }
					    } else
					    {					    	
					        for(int mi = i; mi < enemyCount - 1; mi++)
					            if(enemies[mi + 1].active && enemies[i].tryMerge(enemies[mi + 1], j, substeps))
					            {
					                hit = true;
					                break;
					            }
		
					        if(!hit)				            
					            enemies[i].pendingMerge =enemies[i].growHeight(110, j, substeps);
					        else
					        {
					            enemies[i].pendingMerge = false;
					            rightReleased = false;
					        }
					    }
					}
					continue;
				}
				
				// Held enemies skip the free physics below.
				if(i == leftGrabbedEnemy || i == rightGrabbedEnemy)
				    continue;
				
			    // A merged enemy plays the explosion table backwards over five frames: mergeTimer
			    // 0 draws row 4 and mergeTimer 4 row 0.
			    if(enemies[i].merged)
			    {
			        gg.setClip(0, 0, 132, 176);
			        for(int part = 0; part < explosionFrameTable[5 - enemies[i].mergeTimer - 1][0]; part++)
			            gg.drawImage(explosionImages[explosionFrameTable[5 - enemies[i].mergeTimer - 1][3 * part + 1]], enemies[i].x + explosionFrameTable[5 - enemies[i].mergeTimer - 1][3 * part + 2] - 8, enemies[i].y + explosionFrameTable[5 - enemies[i].mergeTimer - 1][3 * part + 3] - 8, 0);
			        enemies[i].mergeTimer++;
			        // The merge sound plays outside mode 3 and only while roundTimer exceeds 3000.
			        if(enemies[i].mergeTimer >= 5){
			            enemies[i].merged = false;
			            if(gameMode != 3) 		            
				            if(midlet.canvas.soundOn && roundTimer > 3000L)
				            	BPGameMIDlet.playSound(8);
			        }
			    }
			    
			    // Walls at 16..100 horizontally and 13..110 vertically, narrowed by the hit
			    // offsets.
			    enemies[i].bounceOffWalls(16 + hitOffsetX, 100 - hitOffsetX, 13 + hitOffsetY, 110 - hitOffsetY);
			    
			    // Each pair collides once per substep, the lower index against every higher active
			    // one.
			    for(int collisionCheck = i; collisionCheck < enemyCount - 1; collisionCheck++)
			    {
			        if(enemies[collisionCheck+1].active)			        	
			        	enemies[i].collideWith(enemies[collisionCheck+1], j, substeps);
			    }
			    
			    enemies[i].update(100, frameDelta, j, substeps);  
		    }
        }
        
        // Grabbed enemies grow back toward size 10 by 6 per frame: 3, then 9, then 10.
        if(leftGrabbedEnemy != -1)
        {
            if(enemies[leftGrabbedEnemy].shrinkStep < 10)
                enemies[leftGrabbedEnemy].shrinkStep += 6;

			if(enemies[leftGrabbedEnemy].shrinkStep >= 10)
			    enemies[leftGrabbedEnemy].shrinkStep = 10;
        }
        
        if(gameMode == 3 && rightGrabbedEnemy != -1)
        {

            if(enemies[rightGrabbedEnemy].shrinkStep < 10)
                enemies[rightGrabbedEnemy].shrinkStep += 6;

            if(enemies[rightGrabbedEnemy].shrinkStep >= 10)
                enemies[rightGrabbedEnemy].shrinkStep = 10;
        }
    }

    /**
     * Draws mode-specific HUD on top of the background: the mode 0 fuse and score, the mode 1
     * score, or the mode 3 win markers and both scores.
     */
    private void drawHud(Graphics gg)
    {
        String s = null;
        gg.setClip(0, 0, 132, 176); 
        
        switch(gameMode)
        {     
        case 0:  
        	// Fuse length follows the time left: 45000 of 90000 ms gives 45000 * 34 / 90000 = 17
        	// px.
        	int progL = (int)(roundTimer * 34L / roundDuration);
            if(!gameOver){ 
                // The clip reveals only the burnt-down part of the fuse image.
                gg.setClip(15, 0, 5 + progL, 176);
                // In the last 3000 ms the fuse and button are drawn on alternate frames so they
                // blink.
                if(roundTimer < 3000L){
                	if(blinkToggle != 0){
                		blinkToggle = 0;	
                        gg.drawImage(fuseImage, 15, 0, 0);					       
	                    gg.setClip(0, 0, 132, 176);
		                gg.drawImage(buttonImages[0], 3, 0, 0);
                	}else
	                    blinkToggle = 1; 
                    gg.setClip(0, 0, 132, 176);
                }else{
                    gg.drawImage(fuseImage, 15, 0, 0);            
                    gg.setClip(0, 0, 132, 176);
                    gg.drawImage(buttonImages[0], 3, 0, 0);
                } 
            }else{
                gg.setClip(0, 0, 132, 176);
                gg.drawImage(buttonImages[0], 3, 0, 0);
            }             
	        // fuseTick cycles 0 to 19; ticks 0 to 4 show frame 0 and later ticks alternate frames
	        // 2 and 1 by parity.
	        if(++fuseTick >= 20)
	        	fuseTick = 0;
	        
	        int buttonFrame = 0;
	        if(fuseTick >= 5)
		        buttonFrame = 1 + (fuseTick & 1);

	        if(gameOver || showingCountdown || roundOver)
	            buttonFrame = 0;
	        gg.drawImage(buttonImages[1 + buttonFrame], buttonX[buttonFrame], buttonY[buttonFrame], 0);
	        
	        // The spark at the fuse's end is only drawn while the round is being played.
	        if(!showingCountdown && !roundOver && !gameOver)
	        {
	            gg.drawImage(fuseProgressImages[fuseProgressIndex], 15 + progL, 1, 0);
	            if(++fuseProgressIndex >= 4)
	                fuseProgressIndex = 0;
	        }              
            // Pads the score to five digits: 42 becomes "00042", and 10000 or more is shown
            // unpadded.
            s = score + pendingScore < 10 ?
            		new StringBuffer().append("0000").append(Integer.toString(score + pendingScore)).toString() : 
            			score + pendingScore < 100 ? 
            					new StringBuffer().append("000").append(Integer.toString(score + pendingScore)).toString() : 
            						score + pendingScore < 1000 ? 
            								new StringBuffer().append("00").append(Integer.toString(score + pendingScore)).toString() : 
            									score + pendingScore < 10000 ? 
            										new StringBuffer().append("0").append(Integer.toString(score + pendingScore)).toString(): Integer.toString(score + pendingScore);                        
	        TextRenderer.drawText(s, 95, 2, 0, 0, gg, 0);         
	        break;            
            case 1:
            	s = score + pendingScore < 10 ? 
            	        	new StringBuffer().append("0000").append(Integer.toString(score + pendingScore)).toString() : 
            				score + pendingScore < 100 ? 
            						new StringBuffer().append("000").append(Integer.toString(score + pendingScore)).toString() : 
            							score + pendingScore < 1000 ? 
            									new StringBuffer().append("00").append(Integer.toString(score + pendingScore)).toString() : 
            										score + pendingScore < 10000 ? 
            											new StringBuffer().append("0").append(Integer.toString(score + pendingScore)).toString() : Integer.toString(score + pendingScore);                        
                TextRenderer.drawText(s, 95, 2, 0, 0, gg, 0);  		           
                break;

            // Mode 3 panels sit in opposite corners with roundsToWin markers centred in each;
            // columnOffset spreads roundsToWin + 1 marker widths with 1 px gaps over the panel
            // width.
            case 3:                
                if(panelImages != null)
                {
                	int columnOffset = (panelImages[7].getWidth() - ((roundsToWin + 1) * (panelImages[8].getWidth() + 1))) / 2;                        
                    gg.drawImage(panelImages[7], 0, 0, 0);
                    gg.drawImage(panelImages[7], 132 - panelImages[7].getWidth(), 176 - panelImages[7].getHeight(), 0);
                    for(int i = 0; i < roundsToWin; i++)
                    {
                        gg.drawImage(panelImages[8], columnOffset + 4 + i * (panelImages[8].getWidth() + 1), 4, 0);
                        gg.drawImage(panelImages[8], columnOffset + 132 - panelImages[7].getWidth() + 4 + i * (panelImages[8].getWidth() + 1), 176 - panelImages[7].getHeight() + 4, 0);
                    }
                    
                    // Bottom wins are marked in the bottom-right panel and top wins in the
                    // top-left one.
                    for(int i = 0; i < leftWins; i++)
                        gg.drawImage(panelImages[9], columnOffset + 132 - panelImages[7].getWidth() + 4 + i * (panelImages[8].getWidth() + 1), 176 - panelImages[7].getHeight() + 4, 0);
                    for(int i = 0; i < rightWins; i++)
                        gg.drawImage(panelImages[9], columnOffset + 4 + i * (panelImages[8].getWidth() + 1), 4, 0);
                }              	
                
                // Bottom player's score at the bottom, the top player's at the top, both padded to
                // five digits.
                s = score < 10 ? new StringBuffer().append("0000").append(Integer.toString(score)).toString() : 
                	score < 100 ? new StringBuffer().append("000").append(Integer.toString(score)).toString() : 
                		score < 1000 ? new StringBuffer().append("00").append(Integer.toString(score)).toString() : 
                			score < 10000 ? new StringBuffer().append("0").append(Integer.toString(score)).toString() : Integer.toString(score);                        
                TextRenderer.drawText(s, 6, 165, 0, 0, gg, 0);

            	s = opponentScore < 10 ? new StringBuffer().append("0000").append(Integer.toString(opponentScore)).toString() : 
            		opponentScore < 100 ? new StringBuffer().append("000").append(Integer.toString(opponentScore)).toString() : 
            			opponentScore < 1000 ? new StringBuffer().append("00").append(Integer.toString(opponentScore)).toString() : 
            				opponentScore < 10000 ? new StringBuffer().append("0").append(Integer.toString(opponentScore)).toString() : Integer.toString(opponentScore);                        
            	TextRenderer.drawText(s, 95, 2, 0, 0, gg, 0);        
                break;
        }
 
	    gg.setClip(0, 0, 132, 176);	    
		// The header icon is hidden in mode 3 and after the match.
		if(!gameOver && gameMode != 3) 
		    GameScreen.drawHeaderIcon(gg, 7);

    }
    
    /**
     * Takes points from the top player, never going below 0.
     */
    private void reduceRightScore(int pts)
    {
    	opponentScore -= pts;
        if(opponentScore <= 0)
        	opponentScore = 0;
     
    }

    /**
     * Charges a penalty: mode 3 charges score, mode 0 charges pendingScore when it covers the
     * penalty and score otherwise, and other modes charge pendingScore; each result is floored at
     * 0.
     */
    private void deductScore(int pts)
    {
        if(gameMode == 3)
        {
            score -= pts;
            if(score <= 0)
                score = 0;
            
        } else
        if(gameMode == 0){        	
        	// For example, with 5 pending points a 10-point penalty leaves pending at 5 and takes
        	// 10 from score.
        	if(pendingScore >= pts)
        		pendingScore -= pts;
        	else        		
        		score -= pts;
        	if(score <= 0)
        		score = 0;
        }else{        	
        	// This branch only runs outside modes 0 and 3, so the inner mode check always passes
        	// and sound 9 plays whenever sound is on.
        	pendingScore -= pts;
        	if(pendingScore <= 0)
            	pendingScore = 0;        
	        if(gameMode != 3) 
	        	if(midlet.canvas.soundOn)
	        		BPGameMIDlet.playSound(9);        	   	
        }
    }
 
    /**
     * Draws the playfield and its looping animations; the animation counters advance on every
     * call, so draw and runFrame both move them on.
     */
    private void drawBackground(Graphics graphics)
    {
        graphics.setClip(0, 0, 132, 176);
        // Mode 3 blanks the strip above the top panel in the current colour for the top cannon.
        if(gameMode == 3)
            graphics.fillRect(0, 0, 132, panelY[0]);

        graphics.drawImage(panelImages[0], panelX[0], panelY[0], 0);
                
        // Row cannonFrameIndex / 2 of the frame table chooses the sprite; the index wraps at 47,
        // so each row shows for two frames and the last row for one.
        if(cannonFrameTable[cannonFrameIndex / 2][0] == 1)
        	graphics.drawImage(cannonSpriteImages[cannonFrameTable[(cannonFrameIndex / 2)][1]], cannonFrameTable[(cannonFrameIndex / 2)][2], cannonFrameTable[(cannonFrameIndex / 2)][3], 0);
        else
        {
            graphics.drawImage(cannonSpriteImages[cannonFrameTable[(cannonFrameIndex / 2)][1]], cannonFrameTable[(cannonFrameIndex / 2)][2], cannonFrameTable[(cannonFrameIndex / 2)][3], 0);
            graphics.drawImage(cannonSpriteImages[cannonFrameTable[(cannonFrameIndex / 2)][4]], cannonFrameTable[(cannonFrameIndex / 2)][5], cannonFrameTable[(cannonFrameIndex / 2)][6], 0);
        }
        if(++cannonFrameIndex == 47)
            cannonFrameIndex = 0;
 
        // Three sparkle images, each shown for two frames.
        if(sparkleImages != null)
        {
            sparkleTick++;
            if(sparkleTick == 6)
                sparkleTick = 0;
            graphics.drawImage(sparkleImages[sparkleTick / 2], 82, 144, 0);
        }
        
        if(panelImages != null)        
            for(int i = 1; i < 5; i++)
                graphics.drawImage(panelImages[i], panelX[i], panelY[i], 0);               

        // The attack bar drains from the top as the attack runs: halfway through a 4000 ms attack
        // on a 20 px bar the clip starts 10 px down, leaving the lower half.
        if(aimImages != null && attackActive)
            if((!holdActive) && (!randomLaneActive))
            {
	            int dropHeight = (int)((attackTimer * buttonImages[4].getHeight()) / (4000L + attackDelayOffset) );
			    graphics.setClip(7, 138 + dropHeight, 7 + buttonImages[4].getWidth(), 138 + buttonImages[4].getHeight());
			    graphics.drawImage(buttonImages[4+shotType], 7, 138, 0);
		        // Parking the flame counter at 9 makes the flames resume after a few blank frames
		        // once the attack ends.
		        flameFrameIndex = 9;                
		    }
        // The mode 3 hold drains the same bar over its 4000 ms.
        if(aimImages != null && holdActive)
        {
		    int dropHeight = (int)((holdTimer * buttonImages[4].getHeight()) / 4000L);
		    graphics.setClip(7, 138 + dropHeight, 7 + buttonImages[4].getWidth(), 138 + buttonImages[4].getHeight());
		    graphics.drawImage(buttonImages[4+shotType], 7, 138, 0);
	        flameFrameIndex = 9;                
		}               
        graphics.setClip(0, 0, 132, 176);
       
        // Flames, or the hit effect while enemyJustHit holds, show only when no attack is running.
        if(!attackActive)
        {
            flameFrameIndex++;
            if(flameFrameIndex == 16)
                flameFrameIndex = 0;
        
            if(!enemyJustHit)
            {
                if(flameImages != null && flameFrameIndex < 8)
                	graphics.drawImage(flameImages[flameFrameIndex], 7, 136, 0);
            }else{
                if(hitImages != null && flameFrameIndex < 5)
                	graphics.drawImage(hitImages[flameFrameIndex], 7 + flameX[flameFrameIndex], 144 + flameY[flameFrameIndex], 0);      
            }
        }
               
        if(pipeImage != null)
        {
            // The pipe image climbs 6 px per frame and jumps back to 114 once it reaches 34 or
            // less.
            pipeY -= 6;
            if(pipeY <= 34)
                pipeY = 114;
            graphics.drawImage(pipeImage, 117, pipeY, 0);
        }
        if(smokeImages != null)
        {
            if(++smokeIndex == 4)
                smokeIndex = 0;
            graphics.drawImage(smokeImages[smokeIndex], 52, 131, 0);
        }
        if(bannerImages != null)
        {
            if(++bannerIndex == 3)
                bannerIndex = 0;
            graphics.drawImage(bannerImages[bannerIndex], 0, 65, 0);
        }
        // Panel 5 appears outside mode 3; mode 3 shows panel 6 in two corners instead.
        if(gameMode != 3)
            graphics.drawImage(panelImages[5], panelX[5], panelY[5], 0);
        
		if(gameMode == 3)
		{
		    graphics.drawImage(panelImages[6], 132 - panelImages[6].getWidth(), 0, 0);
		    graphics.drawImage(panelImages[6], 0, 176 - panelImages[6].getHeight(), 0);
		}
        
		// Progress gauge: a fill image offset down by dropHeight inside a 22 px window, with the
		// frame drawn over it.
		if(progressImages != null)
		{
		    progressTick++;
		    if(progressTick == 6)
		        progressTick = 0;		    
		    int dropHeight = 0;
		    // Mode 1 shows crowding (10 active gives 22 * 10 / 25 = 8); modes 0 and 3 show spent
		    // budget (10 of 40 left gives 22 - 5 = 17); mode 2 stays at 0.
		    switch(gameMode)
		    {
		        case 1: 
		        	dropHeight = (22*airborneCount)/25; 
		            break;
		            
		        case 0:
		        case 3:
		        	dropHeight = 22-(22*shotsLeft)/maxShots;
		            break;		            
		    }	        	
		    graphics.setClip(100, 144, progressImages[progressTick / 2].getWidth(), 22);
	       	graphics.drawImage(progressImages[progressTick/2 + 3], 100, 144 + dropHeight, 0);
		    graphics.setClip(100, 144, progressImages[progressTick / 2].getWidth(), progressImages[progressTick / 2].getHeight());
        	graphics.drawImage(progressImages[progressTick/ 2], 100, 144, 0);		     
		}
    }
    
    /**
     * Draws background and HUD without running game logic, though the animation counters still
     * advance.
     */
    public final void draw(Graphics graphics)
	{
		drawBackground(graphics);
		drawHud(graphics);
	}

    /**
     * Each used popup first plays the five explosion frames, one per call, then floats its points
     * diagonally for 2000 ms before its slot is freed.
     */
    private void drawPopups(Graphics graphics)
    {
        graphics.setClip(0, 0, 132, 176);
        for(int i = 0; i < enemyCount; i++){
            if(popups[i].used)            
                if(popups[i].active){
                    if(popups[i].frame < 5)
                        for(int j = 0; j < explosionFrameTable[popups[i].frame][0]; j++)
                        {
                            graphics.drawImage(explosionImages[explosionFrameTable[popups[i].frame][3 * j + 1]], popups[i].x + explosionFrameTable[popups[i].frame][3 * j + 2] - 8, popups[i].y + explosionFrameTable[popups[i].frame][3 * j + 3] - 8, 0);
                        }
                    popups[i].frame++;
                    if(popups[i].frame >= 5)
                        popups[i].active = false;
                }else{
                    // The float phase is timed by frameDelta while the explosion phase counts
                    // frames.
                    popups[i].time += frameDelta;
                    if(popups[i].time >= 2000L){
                        // Freeing any popup clears enemyJustHit, so the hit effect stops after the
                        // first popup's text ends.
                        popups[i].used = false;
                        enemyJustHit = false;
                    }
                    popups[i].x++;
                    popups[i].y--;
                    // Positive values get a plus sign; zero and negative values get a minus sign
                    // before the absolute value.
                    String s = popups[i].value > 0 ? (new StringBuffer().append("+").append(Integer.toString(popups[i].value))).toString() : (new StringBuffer().append("-").append(Integer.toString(Math.abs(popups[i].value)))).toString();
                    TextRenderer.drawText(s, popups[i].x, popups[i].y, 0, 0, graphics, 0);
                }
            }
    }  

    /**
     * Moves each puff up 10 px per frame and marks any enemy whose centre lies within 12 px for
     * scoring.
     */
    private void drawPuffs(Graphics graphics)
    {
        for(int i = 0; i < 5; i++)
            if(puffs[i].active)
            {
                // Clip limits the drawing to a 10 by 10 box.
                graphics.setClip(puffs[i].x, puffs[i].y, 10, 10); 
                graphics.drawImage(panelImages[9], puffs[i].x, puffs[i].y, 0);
                puffs[i].y -= 10;
                
                for(int j = 0; j < enemyCount; j++)
                if(enemies[j].active)
                {
                    // An enemy's centre is its x and y plus 6; squared distances are compared to
                    // avoid a square root.
                    int dx = Math.abs(enemies[j].x + 6 - puffs[i].x);
                    int dy = Math.abs(enemies[j].y + 6 - puffs[i].y);
                    int dist = dx * dx + dy * dy;
                    // 144 is 12 squared: dx 6 and dy 9 give 36 + 81 = 117, a hit; state 2 with
                    // spawnTime 0 makes updateEnemyTimers score it next frame.
                    if(dist <= 144)
                    {
                        enemies[j].state = 2;
                        enemies[j].spawnTime = 0L;
                    }                    
                }

                // Puffs stop at the top panel's edge; one fired from 152 flies 14 frames.
                if(puffs[i].y <= 13)
                    puffs[i].active = false;
            }
    }
    
    /**
     * One game frame: input, background, round logic when playing, HUD and cannons, enemies and
     * popups, queued grabs and throws, spawning, then the round-over or game-over card.
     */
    public final void runFrame(Graphics graphics)
    {   
    	if(!gameOver)
    		inFrame = true;
        // Input waits while a message timer runs, so the card cannot be dismissed before it has
        // shown for its time.
        if(messageTimer == 0L)
            handleInput();
        drawBackground(graphics);
        // Round rules, power-up timers and enemy countdowns are frozen during the countdown and on
        // the round-over and game-over screens.
        if(showingCountdown || gameOver || roundOver)
        {
            if(showingCountdown)
            {
                // Whole seconds minus one: 5200 ms gives 4, which shows nothing; 4000..4999 shows
                // 3, 1000..1999 shows 0, and under 1000 the start text appears.
                int countdownTime = (int)(countdownTimer / 1000L) - 1; 
	        	// Checked before this frame's decrement, so play begins the frame after the timer
	        	// reaches 0.
	        	if(countdownTimer <= 0L)
	        	{
	            	countdownTimer = 0L;
	            	showingCountdown = false;
	        	}

                if(countdownTime >= 0)
                {
                    if(countdownTime <= 3)
                    {
                        int textW = TextRenderer.stringWidth(Integer.toString(countdownTime), 0, 0);                        
                        TextRenderer.drawText(Integer.toString(countdownTime), 66 - (textW >> 1), 88 - GameScreen.lineHeight, 0, 0, graphics, 0);                        
                    }
                    
                } else
                {
                    TextRenderer.drawText(29, 0, (132 - TextRenderer.textWidth(29, 0)) / 2, 88 - GameScreen.lineHeight, graphics, 0);
                }                
                countdownTimer -= frameDelta; 
            }
        } else
        {
    		updateRound();
            updateAttackTimers();
            updateEnemyTimers();
        }
        
		drawHud(graphics);    	
    	
        drawCannons(graphics);
        
        // The record banner from onEnemyHit stays until infoTimer runs out, one or two lines of
        // text.
        if(newRecordFlag && !roundOver && !gameOver)
        {
            int nrX = (132 - TextRenderer.textWidth(71, 0)) / 2;
            int nrY = (176 - GameScreen.lineHeight * 2) / 2;
            TextRenderer.drawText(71, 0, nrX, nrY, graphics, 0);
            if(TextRenderer.texts[71].length > 1)                    
                TextRenderer.drawText(71, 1, (132 - TextRenderer.textWidth(71, 1)) / 2, nrY + GameScreen.lineHeight, graphics, 0);
            infoTimer -= frameDelta;
            if(infoTimer <= 0L)
                newRecordFlag = false;
        }
       
        if(puffsActive)
            drawPuffs(graphics);      
        
        drawEnemies(graphics);
        drawPopups(graphics);

        // Grab and throw requests are handled after the enemies have moved, so they act on this
        // frame's positions.
        if(!showingCountdown && !gameOver)
        {
            // In aim or puffs mode the request is left set and is handled once those modes end.
            if(leftReleaseRequested && !aimMode && !puffsActive)
            {
                if(leftGrabbedEnemy == -1)
                {
                    dropAnimating = true;
                    leftRecoilPhase = 0;
                    grabLeftEnemy();
                }else{
                    dropAnimating = true;
                    leftRecoilPhase = 1;
                    dropLeftEnemy();
                } 
                
                leftReleaseRequested = false;
            }

            // The top cannon follows the same grab-or-throw rule in mode 3.
            if(gameMode == 3)
	            if(rightReleaseRequested)
	            {
	                if(rightGrabbedEnemy == -1)
	                {
	                    rightDropAnimating = true;
	                    rightRecoilPhase = 0;
	                    grabRightEnemy();
	                }else{
	                    rightDropAnimating = true;
	                    rightRecoilPhase = 1;
	                    dropRightEnemy();
	                } 	                
	                rightReleaseRequested = false;
	            }
            spawnEnemies();
        }
        
        // The crowd warning blinks, drawn on alternate frames.
        if(crowdWarning && !gameOver){
        	if(warnBlink == 0){
        		TextRenderer.drawText(67, 0, 5, 2, graphics, 0); 
                warnBlink = 1;
        	}else
        		warnBlink = 0;
        }         
        
        if(roundOver)            
            drawMessage(graphics, false);
            
        // The score is saved once per match; highScoreSaved is cleared by startGameMode.
        if(gameOver){   
        	if(!highScoreSaved){
        		saveScore();
        	}             
            drawMessage(graphics, true);
        }      
    }
    
    /**
     * Ranks the final score in modes 0 and 1 and then saves.
     */
    private void saveScore(){      	
    	switch(gameMode){  
    	case 0:
	        // A score enters the five-entry table only by beating the current best, which shifts
	        // every entry down one place and drops the last.
	        if(score + pendingScore > GameScreen.scoresTM[0].score){
	        	for(int i = 4; i > 0; i--){
		            GameScreen.scoresTM[i].score = GameScreen.scoresTM[i-1].score;
		            GameScreen.scoresTM[i].name = GameScreen.scoresTM[i-1].name;
		        }			
	            GameScreen.scoresTM[0].score = score + pendingScore;
	            GameScreen.scoresTM[0].name = GameScreen.playerName;                
	            newHighScore = true;
	        }
    	break;
    	case 1:
            if(score + pendingScore > GameScreen.scoresMM[0].score){
            	for(int i = 4; i > 0; i--){
    	            GameScreen.scoresMM[i].score = GameScreen.scoresMM[i-1].score;
    	            GameScreen.scoresMM[i].name = GameScreen.scoresMM[i-1].name;
    	        }			
                GameScreen.scoresMM[0].score = score + pendingScore;
                GameScreen.scoresMM[0].name = GameScreen.playerName;                
                newHighScore = true;
            }            
    	break;
    	}    	
    	// The sound tells whether a new best was set; modes 2 and 3 have no table and always get
    	// sound 4.
    	if(newHighScore)
        {
            if(midlet.canvas.soundOn)
            	BPGameMIDlet.playSound(3);
        } else
        {
            if(midlet.canvas.soundOn)
            	BPGameMIDlet.playSound(4);
        }
        // Saving runs in every mode, table change or not.
        midlet.save();
        highScoreSaved = true;
    }
	/**
	 * Draws the centred round-over or game-over card and runs messageTimer down; the continue
	 * prompt (text 35) appears only once the timer reaches 0, matching when input is accepted
	 * again.
	 */
	private void drawMessage(Graphics graphics, boolean gameOver)
	{
	     String s = null;
	     int y = 0;
	     // Each card line takes the font's line height plus 3 px, and blocks are centred
	     // vertically then raised 10 px.
	     int cardHeight = GameScreen.lineHeight + 3;
	     // The parameter hides the field of the same name, so callers pick the card.
	     if(gameOver)        
	     {
	         if(!newHighScore)
	         {
	             // Game-over cards: mode 0 shows the total, mode 1 a single score line, and mode 3
	             // the winner and match score; mode 2 has no case and shows nothing.
	             switch(gameMode)
	             {
	             case 0:
	                 y = (176 - cardHeight * 4) / 2 - 10;
	                 TextRenderer.drawText(33, 0, (132 - TextRenderer.textWidth(33, 0)) / 2, y, graphics, 0);

	                 s = (new StringBuffer()).append(TextRenderer.getText(34)).append(TextRenderer.getText(32)).toString();
	                 TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);

	                 s = (new StringBuffer()).append(Integer.toString(score + pendingScore)).append(" ").append(TextRenderer.getText(36)).toString();
	                 TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);
	                 if(messageTimer == 0L)
	                     TextRenderer.drawText(35, 0, (132 - TextRenderer.textWidth(35, 0)) / 2, y + cardHeight, graphics, 0);
	                 break;

	             case 1:
	                 y = (176 - cardHeight * 3) / 2 - 10;
	                 TextRenderer.drawText(33, 0, (132 - TextRenderer.textWidth(33, 0)) / 2, y, graphics, 0);

	                 s = (new StringBuffer()).append(TextRenderer.getText(32)).append(Integer.toString(score + pendingScore)).append(" ").append(TextRenderer.getText(36)).toString();
	                 TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);
	                 if(messageTimer == 0L)
	                     TextRenderer.drawText(35, 0, (132 - TextRenderer.textWidth(35, 0)) / 2, y + cardHeight, graphics, 0);
	                 break;

	             case 3:
	                 y = (176 - cardHeight * 4) / 2 - 10;
	                 s = (new StringBuffer()).append(TextRenderer.getText(45)).append(TextRenderer.getText(46)).toString();
	                 TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y, 0, 0, graphics, 0);

	                 String label = TextRenderer.getText(47);
	                 s = label + (winner == 0 ? TextRenderer.getText(48) : TextRenderer.getText(49));
	                 TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);

	                 s = (new StringBuffer()).append(TextRenderer.getText(51)).append(TextRenderer.getText(32)).append(Integer.toString(leftWins)).append(":").append(Integer.toString(rightWins)).toString();
	                 TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);
	                 if(messageTimer == 0L)
	                     TextRenderer.drawText(35, 0, (132 - TextRenderer.textWidth(35, 0)) / 2, y + cardHeight, graphics, 0);
	                 break;
	             }
	             
	         } else
	         {

	 		    // A new best replaces the normal game-over card in every mode.
	 		    y = (176 - cardHeight * 4) / 2 - 10;
	            TextRenderer.drawText(68, 0, (132 - TextRenderer.textWidth(68, 0)) / 2, y, graphics, 0);
	            
	            y += cardHeight;
	            s = TextRenderer.getText(69);
	            TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y, 0, 0, graphics, 0);
	            
	            s = (new StringBuffer()).append(TextRenderer.getText(32)).append(Integer.toString(score + pendingScore)).append(" ").append(TextRenderer.getText(36)).toString();
	            TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);
	            if(messageTimer == 0L)
	                TextRenderer.drawText(35, 0, (132 - TextRenderer.textWidth(35, 0)) / 2, y + cardHeight, graphics, 0);
	                    
	         }
	     } else{
	    	 // Round-over cards: mode 0 lists the finished level, round points and total; modes 1
	    	 // and 2 draw nothing.
	    	 switch(gameMode)
	    	 {
	    	 case 0: 
	             y = (176 - cardHeight * 6) / 2 - 10;
	             s = (new StringBuffer()).append(TextRenderer.getText(30)).append(Integer.toString(level + 1)).append(" ").append(TextRenderer.getText(31)).toString();
	             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y, 0, 0, graphics, 0);

	             s = (new StringBuffer()).append(TextRenderer.getText(30)).append(TextRenderer.getText(32)).toString();
	             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);

	             s = (new StringBuffer()).append(Integer.toString(pendingScore)).append(" ").append(TextRenderer.getText(36)).toString();
	             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);

	             s = (new StringBuffer()).append(TextRenderer.getText(34)).append(TextRenderer.getText(32)).toString();
	             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);

	             s = (new StringBuffer()).append(Integer.toString(score + pendingScore)).append(" ").append(TextRenderer.getText(36)).toString();
	             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);
	             if(messageTimer == 0L)
	                 TextRenderer.drawText(35, 0, (132 - TextRenderer.textWidth(35, 0)) / 2, y + cardHeight, graphics, 0);
	    		 break;
	    	 case 1:
	    	 case 2:
	    		 break;
	    	 // Mode 3 shows who took the round and both scores, or the draw text when tied.
	    	 case 3:
	             String leftLine = (new StringBuffer()).append(TextRenderer.getText(47)).append(TextRenderer.getText(48)).toString();
	             String rightLine = (new StringBuffer()).append(TextRenderer.getText(47)).append(TextRenderer.getText(49)).toString();
	             y = (176 - cardHeight * 4) / 2 - 10;
	             if(!tied){
		             s = (new StringBuffer()).append(TextRenderer.getText(45)).append(TextRenderer.getText(50)).append(Integer.toString(level + 1)).toString();
		             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y, 0, 0, graphics, 0);
	
		             s = lastSide == 0 ? leftLine : rightLine;
		             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);
	
		             s = (new StringBuffer()).append(leftLine).append(Integer.toString(score)).toString();
		             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);
	
		             s = (new StringBuffer()).append(rightLine).append(Integer.toString(opponentScore)).toString();
		             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y += cardHeight, 0, 0, graphics, 0);
	             }else{ 
	            	 // The draw text is pushed down two rows so the prompt falls where it would on
	            	 // the full card.
	            	 y += 2 * cardHeight;
		             s = TextRenderer.getText(74);
		             TextRenderer.drawText(s, (132 - TextRenderer.stringWidth(s, 0, 0)) / 2, y, 0, 0, graphics, 0);
		             y += cardHeight;
	             }
	             if(messageTimer == 0L)
	                 TextRenderer.drawText(35, 0, (132 - TextRenderer.textWidth(35, 0)) / 2, y + cardHeight, graphics, 0);
	    		 break;
	    		 
	    	 }	    	 
	     }
	     // The timer is floored at 0 so the checks against 0 elsewhere are reached.
	     if(messageTimer > 0L){
	        messageTimer -= frameDelta;
	     }
	     if(messageTimer <= 0L)
	    	 messageTimer = 0L;
	}

	/**
	 * Measures the milliseconds between calls into frameDelta; the first call only records the
	 * time and leaves frameDelta as it was (0 at start).
	 */
	public final void updateTimeDelta()
	{	
	       // A long gap between calls produces one large delta that every timer absorbs at once.
	       if(lastFrameTime != 0L)
	       {
	           long currentTime = System.currentTimeMillis();
	           frameDelta = currentTime - lastFrameTime;
	           lastFrameTime = currentTime;
	       } else
	       {
	           lastFrameTime = System.currentTimeMillis();	       
	       }
	}

    /**
     * Projectile of the puffs attack, positioned by its top-left corner.
     */
    private static class Puff
    {

        public int x;
        public int y;
        public boolean active;

        Puff()
        {
            x = 0;
            y = 0;
            active = false;
        }
    }

    /**
     * Score popup owned by one slot: active covers the explosion frames, used covers the whole
     * life, and time drives the float phase.
     */
    private static class Popup
    {

        /**
         * True only during the five explosion frames.
         */
        public boolean active;
        public int frame;
        public int value; 
        public int x;
        public int y;
        /**
         * Keeps the slot reserved from the hit until 2000 ms of floating text have passed.
         */
        public boolean used;
        public long time;

        Popup()
        {
            active = false;
            frame = 0;
            value = 0;
            x = 0;
            y = 0;
            used = false;
            time = 0L;
        }
    }
}
