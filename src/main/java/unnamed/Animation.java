/*
 * Plays frame-based actions from a shared ModelData. play or start selects an action, advance
 * steps its sequence on a tick timer, and updatePoints caches box edges from the current step into
 * points. The low flag bits steer playback: 1 stops the timer from growing, 2 runs the sequence
 * backwards, 4 marks that an end was reached or the timer is held, and 8 holds on the final step
 * instead of wrapping. drawWithPose chooses and attaches a part for each slot, then drawFrames
 * blits the packed pieces of one sequence step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Animation {
	/**
	 * -1 mirrors the cached x edges in updatePoints; any other value leaves them as stored.
	 */
	public int facing;
	public int flags;
	public int frameTimer;
	public int actionId;
	public int repeatCount;
	public int sequenceIndex;
	public int holdCounter;
	/**
	 * Cached edges written by updatePoints: 0-3 box A, 4-7 box B, 8 and 9 box A's x edges in
	 * swapped order, 10 and 11 box A's centre x and y.
	 */
	public short[] points=new short[12];
	public ModelData model;
	/** Scratch arrays, reused across calls */
	private static short[] scratchA= new short[4], scratchB= new short[4];
	/** When set, the frame timer advances by 1 per update instead of 3. */
	public static boolean bQuickActionEnabled=false;

	public Animation(ModelData dataRef) {
		this.model=dataRef;
	}

	// 逻辑
	public void setFlag(int flag) {
		flags|=flag;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) == flag;
	}

	public void clearFlag(int flag) {
		flags&=~flag;
	}

	//Reset animation state while keeping dataRef
	public void reset() {
		// Clears the four low playback flags; actionId, repeatCount and model are kept.
		clearFlag(0x000F);
		frameTimer=0;
		sequenceIndex=0;
		holdCounter=0;
		facing=0;
	}


	public void start(int id, int unused, int extraFlags) {
		setFlag(extraFlags);
		play(id);
		// Sets the index to the action's last step after play, whatever flag 2 says, so playback
		// begins from the end.
		sequenceIndex=getSequenceLength(id)-1;
	}

	public boolean play(int id) {
		if (id < 0) {
			return  false;
		}
		this.repeatCount=0;
		this.actionId=id;
		// With flag 2 the sequence runs backwards, so it begins at its last step.
		if (hasFlag(2)) {
			this.sequenceIndex=this.model.actionLengths[this.actionId]-1;
		}else {
			this.sequenceIndex=0;
		}
		if (hasFlag(1)) {
			// Starts at -1 under flag 1; advance never adds to the timer in that mode, so the step
			// is held.
			this.frameTimer=-1;
		}else {
			this.frameTimer=0;
		}
		// Clearing flag 4 re-arms the end marker for the new action.
		clearFlag(4);
		updatePoints();
		return  true;
	}

	//Recalculate cached points — called after sequenceIndex/actionID changes
	public void updatePoints() {
		// getBox returns separate scratch arrays for types 1 and 2, so boxA and boxB both stay
		// valid only until the next getBox call. Indices 0 and 2 are the x edges and 1 and 3 the y
		// edges.
		short[] boxA = getBox((byte) 1, this.actionId, this.sequenceIndex);
		short[] boxB = getBox((byte) 2, this.actionId, this.sequenceIndex);
		setPoint(1, boxA[1]);
		setPoint(3, boxA[3]);
		setPoint(5, boxB[1]);
		setPoint(7, boxB[3]);
		setPoint(11, (boxA[1] + boxA[3]) >> 1);
		// Mirroring negates and swaps the x edges so the smaller stays first: box A at x 2..10
		// becomes -10..-2, and point 10 becomes -6.
		if (getFacing() == -1) {
			setPoint(0,-boxA[2]);
			setPoint(2,-boxA[0]);
			setPoint(4,-boxB[2]);
			setPoint(6,-boxB[0]);
			setPoint(8,-boxA[2]);
			setPoint(9,-boxA[0]);
			setPoint(10,-((boxA[2] + boxA[0]) >> 1));
		}else {
			setPoint(0,boxA[0]);
			setPoint(2,boxA[2]);
			setPoint(4,boxB[0]);
			setPoint(6,boxB[2]);
			setPoint(8,boxA[2]);
			setPoint(9,boxA[0]);
			setPoint(10,(boxA[2] + boxA[0]) >> 1);
		}
	}

	public void setPoint(int i, int value) {
		this.points[i]=(short) value;
	}

	public void setFacing(int direction) {
		this.facing=direction;
	}

	public int getFacing() {
		return  this.facing;	
	}

	public int getSequenceLength(int actionId) {
		return this.model.actionLengths[actionId];
	}

	public short[] getBox(byte boxType, int actionId, int sequenceIndex) {
		// Each step is two shorts; the first holds the frame index in its low 10 bits and the
		// duration in bits 10-14.
		int	frameIndex=this.model.sequenceData[this.model.actionOffsets[actionId]+(sequenceIndex<<1)] >> 0 & 0x03FF;
		int boxOffset=0;
		switch (boxType) {
		case 1:
			// poseIndexTable keeps two box numbers per frame, masked to 0-255 and scaled by 4
			// because each box is four shorts.
			boxOffset=(this.model.poseIndexTable[(frameIndex<<1)+0]&0xFF)<<2;
			System.arraycopy(this.model.boxTableA, boxOffset, scratchB, 0, 4);
			return scratchB;
		case 2:
			boxOffset=(this.model.poseIndexTable[(frameIndex<<1)+1]&0xFF)<<2;
			System.arraycopy(this.model.boxTableB, boxOffset, scratchA, 0, 4);
			return scratchA;
		default:
			return null;
		}
	}

	public byte[] getBytes() {
		byte[] source=this.model.byteData;
		// byteOffsets counts 5-byte records; only the first 4 bytes of a record are copied, into a
		// fresh array each call.
		int offset=this.model.byteOffsets[this.actionId] * 5;
		byte[] buffer=new byte[4];
		System.arraycopy(source, offset, buffer, 0, buffer.length);
		return buffer;
	} 

	public void drawWithPose(Graphics g, int actionId, int actionSequenceId, int xOffset, int yOffset, boolean horizontalFlip, short[] suitData) {
		short[] pose=(suitData==null)? this.model.defaultPose:suitData;
		for (int i=0; i < this.model.partCount; i++) {
			// High byte 0 keeps the slot's default part and n picks partAlternatives[i][n-1]; the
			// low byte is the attach point passed to attachTo. A null suitData uses
			// model.defaultPose.
			int bodyId=(pose[i]>>8)&0xFF;
			int bodyPointId=pose[i]&0xFF;
			this.model.activeParts[i]=(bodyId == 0) ? this.model.defaultParts[i] : this.model.partAlternatives[i][bodyId - 1];
			Part part=ModelData.partTable[this.model.activeParts[i]];
			Part bodyPart=ModelData.partTable[this.model.defaultParts[i]];
			part.attachTo(bodyPart, bodyPointId);
		}
		drawFrames(g, actionId, actionSequenceId, xOffset, yOffset, horizontalFlip);
	}

	public void drawFrames(Graphics g, int actionId, int actionSequenceId, int xOffset, int yOffset, boolean horizontalFlip) {
		int sequenceEntry=this.model.sequenceData[this.model.actionOffsets[actionId]+(actionSequenceId<<1)];
		int frameIndex=sequenceEntry>>0&0x03FF;
		for (int i=0; i < this.model.frameCounts[frameIndex]; i++) {	
			int frameOffset=this.model.frameStarts[frameIndex]+i;
			// Each frameData int packs the transform in bits 28-30, the region id in bits 18-27,
			// dx in bits 9-17 and dy in bits 0-8.
			int regionId=this.model.frameData[frameOffset]>>18&0x03FF;
			int dx=this.model.frameData[frameOffset]>>9&0x01FF;
			int dy=this.model.frameData[frameOffset]&0x01FF;
			int transform=this.model.frameData[frameOffset]>>28&0x07; 
			// dx and dy are 9-bit two's complement: 0x1F0 has bit 8 set and becomes -16 once the
			// high bits are filled.
			if ((dx&0x0100) != 0) {
				dx|=0xFFFFFE00;
			}
			if ((dy&0x0100) != 0) {
				dy|=0xFFFFFE00;
			}
			int partId=this.model.moduleRefs[regionId] >> 16 & 0xFFFF;
			int localRegionId=this.model.moduleRefs[regionId] & 0xFFFF;
			Part part=this.model.findPart(partId);
			// A region whose part cannot be found is printed and skipped; the other pieces still
			// draw.
			if (part == null) {
				System.out.println(">>Error: drawFrameWithNoSuit(), mlg = null, MLGID = "+partId+", moudleID = "+regionId);
				continue;
			}
			if (horizontalFlip) {
				// Flipping swaps transforms in the pairs 0/4, 2/5, 1/6 and 3/7.
				transform=(transform == 0) ? 4
						:(transform == 4) ? 0
								:(transform == 2) ? 5
										:(transform == 5) ? 2
												:(transform == 1) ? 6
														:(transform == 3) ? 7
																:(transform == 6) ? 1
																		:(transform == 7) ? 3 : transform;
				// Under transforms 1, 3, 6 and 7 the drawn width is the region's height. The
				// offset is mirrored about x 0: dx 5 with width 10 gives -15, so the piece covers
				// -15..-5 instead of 5..15.
				if (transform == 6 || transform == 7 || transform == 1 || transform == 3) {
					dx=-dx-part.heightOf(localRegionId);
				}else {
					dx=-dx-part.widthOf(localRegionId);
				}
			}
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			part.draw(g, localRegionId, xOffset+dx, yOffset+dy, 20, transform);
		}
	}

	public boolean isPartVisible(int actionId, int sequenceIndex) {
		int start=this.model.actionOffsets[actionId];	
		// The step's second short: nonzero means visible, and its four nibbles, low to high, are
		// read by getPartLayer, getPartBank, getPartSlot and getPartFlags.
		return (this.model.sequenceData[start+((sequenceIndex<<1)+1)]) != 0;
	}

	public int getPartLayer(int actionId, int sequenceIndex) {
		int start=this.model.actionOffsets[actionId];
		return this.model.sequenceData[start+((sequenceIndex<<1)+1)]&0x000F;
	}

	public int getPartBank(int actionId, int sequenceIndex) {
		int start=this.model.actionOffsets[actionId];
		return (this.model.sequenceData[start+((sequenceIndex<<1)+1)]&0x00F0)>>4;
	}

	public int getPartSlot(int actionId, int sequenceIndex) {
		int start=this.model.actionOffsets[actionId];
		return (this.model.sequenceData[start+((sequenceIndex<<1)+1)]&0x0F00)>>8;
	}

	public int getPartFlags(int actionId, int sequenceIndex) {
		int start=this.model.actionOffsets[actionId];
		return (this.model.sequenceData[start+((sequenceIndex<<1)+1)]&0xF000)>>12;
	}

	/**
	 * With step 3 a step of duration d lasts d updates; with step 1 it lasts 3d updates.
	 */
	public static int getUpdateStep() {
		if (bQuickActionEnabled) {
			return 1;
		}
		return 3;
	}

	public void advance() {
		if (actionId < 0) {
			return;
		}
		if (!hasFlag(2)) {
			if (!hasFlag(1)) {
				this.frameTimer+=getUpdateStep();
			}else {
				setFlag(4);
			}
			int start=this.model.actionOffsets[this.actionId];
			try {
				// A step lasts (duration + holdCounter) * 3 timer units: duration 2 with
				// holdCounter 0 needs 6, two updates at step 3. holdCounter is reset once the step
				// ends.
				if (this.frameTimer >= ((this.model.sequenceData[start+((this.sequenceIndex<<1))]>>10&0x001F)+this.holdCounter)*3) {
					this.holdCounter=0;
				}else {
					return;
				}
			}catch (Exception e) {
				e.printStackTrace();
				System.out.println("***m_actionID="+this.actionId);
				System.out.println("m_actionSequenceID ="+this.sequenceIndex);
				System.out.println("offset ="+start);
				System.out.println("count="+this.model.actionLengths[this.actionId]);
			}
			this.frameTimer=0;
			this.sequenceIndex++;

			// Past the last step flag 4 is raised; flag 8 pulls the index back to the last step,
			// otherwise it wraps to 0.
			if (this.sequenceIndex < this.model.actionLengths[this.actionId]) {
				updatePoints();
			}else {
				setFlag(4);
				if (hasFlag(8)) {
					this.sequenceIndex--;
					// updatePoints not needed here — sequenceIndex unchanged
				}else {
					this.sequenceIndex=0;
					updatePoints();
				}
			}
		}else {
			// Backward form of the branch above: the index counts down and wraps from -1 to the
			// last step, or stays at 0 under flag 8.
			if (!hasFlag(1)) {
				this.frameTimer+=getUpdateStep();
			}else {
				setFlag(4);
			}
			int start=this.model.actionOffsets[this.actionId];
			try {
				if (this.frameTimer < ((this.model.sequenceData[start+((this.sequenceIndex<<1))]>>10&0x001F)+this.holdCounter)*3) {
					return;
				}else {
					this.holdCounter=0;
				}
			}catch (Exception e) {
				e.printStackTrace();
				System.out.println("***m_actionID="+this.actionId+"$$$m_actorID=="+"");
				System.out.println("m_actionSequenceID ="+this.sequenceIndex);
				System.out.println("offset ="+start);
				System.out.println("count="+this.model.actionLengths[this.actionId]);
			}
			this.frameTimer=0;
			this.sequenceIndex--;
			if (this.sequenceIndex >= 0) {
				updatePoints();
			}else {
				setFlag(4);
				if (hasFlag(8)) {
					this.sequenceIndex++;
					// updatePoints not needed here — sequenceIndex unchanged
				}else {
					this.sequenceIndex=this.model.actionLengths[this.actionId]-1;
					updatePoints();
				}
			}
		}
	}


}
