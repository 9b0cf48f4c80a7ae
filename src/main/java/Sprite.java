/*
 * Cuts a horizontal strip image into equal-width animation frames, moves the sprite by a
 * per-update velocity, and draws only the current frame through a clip rectangle. It tests overlap
 * against another sprite or a bare image in one of three modes: bounding box, overlap area above a
 * threshold, or distance between centres below summed radii. Only visible sprites move, draw or
 * collide.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public static final int BOX_COLLISION = 0;  // collision mode: box
    public static final int AREA_COLLISION = 1; // collision mode: area
    public static final int CIRCLE_COLLISION = 2; // collision mode: radius

    public Image image;
    /**
     * Each frames row holds {x offset in the strip, y offset, width, height} for one frame.
     */
    public int x, y, frameCount, currentFrame, frames[][];
    public boolean visible = true;
    public int dx, dy;
    // box collision parameters
    public int boxLeft = 0, boxTop = 0, boxWidth = 0, boxHeight = 0;
    // area collision parameter
    public int areaThreshold = 0;
    // radius collision parameter
    public int radius = 0;
    public int reserved = 0;

    public Sprite(Image image, int frameCount) throws Exception {
        this.image = image;
        this.frameCount = frameCount;
        frames = new int[frameCount][4];
        for (int i = 0; i < frameCount; i++) {
            // Integer division sets offsets and widths; a 100-pixel strip with 3 frames gives
            // offsets 0, 33, 66 and width 33, so trailing pixels are never shown.
            frames[i][0] = i * image.getWidth() / frameCount;
            frames[i][1] = 0;
            frames[i][2] = image.getWidth() / frameCount;
            frames[i][3] = image.getHeight();
        }
        // The collision box defaults to the whole first frame with zero left and top offsets.
        boxWidth = frames[0][2];
        boxHeight = frames[0][3];
        currentFrame = 0;
    }

    public void paint(Graphics g) {
        if (visible) {
            // Clipping to one frame at (x, y) and drawing the strip shifted left by that frame's
            // offset makes only that frame appear.
            g.setClip(x, y, frames[currentFrame][2], frames[currentFrame][3]);
            g.drawImage(image, x - frames[currentFrame][0], y - frames[currentFrame][1], 0);
            // The clip goes back to the full screen so later drawing is not cut to this sprite.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public void update() {
        if (visible) {
            x += dx;
            y += dy;
        }
    }

    /**
     * Sprite-to-sprite tests default to box mode, while image tests below default to area mode.
     */
    public boolean collidesWith(Sprite s) {
        return collidesWith(s, BOX_COLLISION);
    }
    /**
     * Cross collision detection.
     * @param s Tested sprite
     * @param mode optional, specify which collision detection method to use ， 了解更多可用方法： Sprite.AREA_COLLISION, Sprite.BOX_COLLISION, Sprite.CIRCLE_COLLISION
     * @return true if both sprites are visible and collide
     */
    public boolean collidesWith(Sprite s, int mode) {
        if (!(visible && s.visible)) {
            return false;
        }
        // Overlap width is the smaller of the two edge gaps; with this at x 0 width 10 and s at x
        // 6 width 10 it is min(16, 4) = 4.
        if (mode == AREA_COLLISION) {
            //检测面积碰撞
            int dx = s.x + s.frames[s.currentFrame][2] - x; //正值，则表示sprite.x比x的位置更靠右
            if (dx > x + frames[currentFrame][2] - s.x) {
                dx = x + frames[currentFrame][2] - s.x;
            }

            int dy = s.y + s.frames[s.currentFrame][3] - y; //正值，则表示sprite.y比y的位置更靠下
            if (dy > y + frames[currentFrame][3] - s.y) {
                dy = y + frames[currentFrame][3] - s.y;
            }
            if (dx > 0 && dy > 0) {
                // The overlap area must strictly exceed the sum of both sprites' thresholds, so
                // zero thresholds accept any positive overlap.
                if (dx * dy > this.areaThreshold + s.areaThreshold) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (mode == BOX_COLLISION) {
            // Strict comparisons mean boxes that only share an edge do not collide.
            if (s.x + s.boxLeft + s.boxWidth > x + boxLeft && x + boxLeft + boxWidth > s.x + s.boxLeft && s.y + s.boxTop + s.boxHeight > y + boxTop && y + boxTop + boxHeight > s.y + s.boxTop) {
                return true;
            } else {
                return false;
            }
        } else {
            //检测圆形碰撞
            int dx = Math.abs(x + frames[currentFrame][2] / 2 - s.x - (s.frames[s.currentFrame][2] + 1) / 2);
            int dy = Math.abs(y + frames[currentFrame][3] / 2 - s.y - (s.frames[s.currentFrame][3] + 1) / 2);
            // Centres are compared, with the other frame's half size rounded up; frames 10 wide at
            // x 0 and 12 give a gap of 12, which collides if the summed radii exceed 12 with no
            // vertical gap.
            if (dx * dx + dy * dy < (this.radius + s.radius) * (s.radius + this.radius)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean collidesWith(Image image, int x, int y) {
        return collidesWith(image, x, y, AREA_COLLISION);
    }

    public boolean collidesWith(Image i, int x, int y, int mode) {
        if (!visible) {
            return false;
        }
        if (mode == AREA_COLLISION) {
            //检测面积碰撞
            int dx = x + i.getWidth() - this.x; //正值，则表示sprite.x比x的位置更靠右
            if (dx > this.x + frames[currentFrame][2] - x) {
                dx = this.x + frames[currentFrame][2] - x;
            }

            int dy = y + i.getHeight() - this.y; //正值，则表示sprite.y比y的位置更靠下
            if (dy > this.y + frames[currentFrame][3] - y) {
                dy = this.y + frames[currentFrame][3] - y;
            }
            if (dx > 0 && dy > 0) {
                // Only this sprite's threshold applies, since an image has none.
                if (dx * dy > this.areaThreshold) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (mode == BOX_COLLISION) {
            // The image's left and top edges are tested against this.x and this.y, while this
            // sprite's right and bottom edges are the frame size minus boxLeft and boxTop.
            if (x + i.getWidth() > this.x && this.x + frames[currentFrame][2] - this.boxLeft > x && y + i.getHeight() > this.y && this.y + frames[currentFrame][3] - this.boxTop > y) {
                return true;
            } else {
                return false;
            }
        } else {
            //检测圆形碰撞
            int dx = Math.abs(this.x + frames[currentFrame][2] / 2 - x - (i.getWidth() + 1) / 2);
            int dy = Math.abs(this.y + frames[currentFrame][3] / 2 - y - (i.getHeight() + 1) / 2);
            // Only this sprite's radius is used for an image.
            if (dx * dx + dy * dy < this.radius * this.radius) {
                return true;
            } else {
                return false;
            }
        }
    }
}
